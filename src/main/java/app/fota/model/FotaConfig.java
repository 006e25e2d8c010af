/*
 * Groups mutable public settings for a firmware update, each preset to a default, for callers to
 * adjust field by field before handing the object on.
 */
package app.fota.model;

import com.lorvevel.libbase.RaceCommand.constant.FotaModeId;
import com.lorvevel.libfota1568.fota.fotaSetting.PartitionType;

public class FotaConfig {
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
