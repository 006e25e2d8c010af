/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package upgrade;

import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeErrorStatus;

public final class UpgradeError {
    private final UpgradeErrorStatus status;
    private final int deviceCode;

    public UpgradeError(UpgradeErrorStatus status) {
        this(status, 0);
    }

    public UpgradeError(UpgradeErrorStatus status, int deviceCode) {
        this.status = status;
        this.deviceCode = deviceCode;
    }

    public UpgradeErrorStatus getStatus() {
        return status;
    }

    /** The error code the device reported, 0 when the error is the host's. */
    public int getDeviceCode() {
        return deviceCode;
    }
}
