/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package upgrade;

import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeInfoType;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeState;
import com.qualcomm.qti.libraries.upgrade.data.ConfirmationOptions;

/** One upgrade publication: a progress value, a state, a confirmation asked for, or the end. */
public final class UpgradeProgress {
    private final UpgradeInfoType type;
    private final double uploadProgress;
    private final UpgradeState state;
    private final UpgradeConfirmation confirmation;
    private final ConfirmationOptions[] options;

    private UpgradeProgress(UpgradeInfoType type, double uploadProgress, UpgradeState state,
                            UpgradeConfirmation confirmation, ConfirmationOptions[] options) {
        this.type = type;
        this.uploadProgress = uploadProgress;
        this.state = state;
        this.confirmation = confirmation;
        this.options = options;
    }

    public static UpgradeProgress progress(double percent) {
        return new UpgradeProgress(UpgradeInfoType.UPLOAD_PROGRESS, percent, null, null, new ConfirmationOptions[0]);
    }

    public static UpgradeProgress state(UpgradeState state) {
        return new UpgradeProgress(UpgradeInfoType.STATE, 0, state, null, new ConfirmationOptions[0]);
    }

    public static UpgradeProgress confirmation(UpgradeConfirmation confirmation, ConfirmationOptions... options) {
        return new UpgradeProgress(UpgradeInfoType.CONFIRMATION, 0, null, confirmation, options);
    }

    public static UpgradeProgress end() {
        return new UpgradeProgress(UpgradeInfoType.END, 100, UpgradeState.END, null, new ConfirmationOptions[0]);
    }

    public UpgradeInfoType getType() { return type; }

    public double getUploadProgress() { return uploadProgress; }

    public UpgradeState getState() { return state; }

    public UpgradeConfirmation getConfirmation() { return confirmation; }

    public ConfirmationOptions[] getOptions() { return options; }
}
