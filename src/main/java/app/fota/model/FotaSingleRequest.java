/*
 * Carries the same defaults as FotaConfig plus the single action to run. singleAction has no
 * initializer, so it stays null until a caller assigns it.
 */
package app.fota.model;

import com.lorvevel.libbase.RaceCommand.constant.FotaModeId;
import com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum;
import com.lorvevel.libfota1568.fota.fotaSetting.PartitionType;

public class FotaSingleRequest {
    public SingleActionEnum singleAction;

    public PartitionType partitionType = PartitionType.Fota;
    public int priority = 1;
    public int threadCount = 4;
    public int retryCount = 4;
    public boolean verifyChecksum = true;
    public boolean autoReboot = true;
    public FotaModeId mode = FotaModeId.Background;
    public int batteryThreshold = 70;
    public int timeoutMs = 200;

}
