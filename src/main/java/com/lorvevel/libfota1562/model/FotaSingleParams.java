/*
 * Plain holder for single-run settings. sendWindow and maxParallelCmd start at 4, and file-system
 * handling starts enabled.
 */
package com.lorvevel.libfota1562.model;

import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;

/** Settings of a single-device run. */
public class FotaSingleParams {
    public FotaSingleActionEnum action = FotaSingleActionEnum.UNKNOWN;
    public int timeout;
    public int sendWindow = 4;
    public int maxParallelCmd = 4;
    public int fotaMode;
    public boolean fileSystemEnabled = true;
}
