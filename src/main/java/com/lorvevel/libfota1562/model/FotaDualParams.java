package com.lorvevel.libfota1562.model;

import com.lorvevel.libfota1562.constant.FotaDualActionEnum;

/** Settings of an agent + partner run; batteryThreshold is the lowest level (percent) allowed. */
public class FotaDualParams {
    public FotaDualActionEnum action = FotaDualActionEnum.UNKNOWN;
    public int timeout;
    public int sendWindow = 4;
    public int maxParallelCmd = 4;
    public int fotaMode;
    public int batteryThreshold = 30;
    public boolean fileSystemEnabled = true;
}
