/*
 * What startDataTransfer needs: the update type, single or dual target, the image paths for the
 * left and right side, the mode and the battery threshold.
 */
package com.lorvevel.sdk.api.ota;

public class FotaSettings {
    public enum FotaTypeEnum {
        Typical
    }

    public enum FotaTargetEnum {
        Single,
        Dual
    }

    public enum FotaModeEnum {
        Active,
        Background,
        Adaptive
    }

    private FotaTypeEnum fotaType;
    private FotaTargetEnum fotaTarget;
    private String leftBinFilePath;
    private String rightBinFilePath;
    private FotaModeEnum fotaMode = FotaModeEnum.Active;
    private int partialReadFlashLengthKB = 0;
    private int batteryLevelThrd = 50;

    public FotaSettings(FotaTypeEnum fotaType, FotaTargetEnum fotaTarget, String leftBinFilePath, String rightBinFilePath) {
        this.fotaType = fotaType;
        this.fotaTarget = fotaTarget;
        this.leftBinFilePath = leftBinFilePath;
        this.rightBinFilePath = rightBinFilePath;
    }

    public FotaTypeEnum getFotaType() {
        return fotaType;
    }

    public FotaTargetEnum getFotaTarget() {
        return fotaTarget;
    }

    public String getLeftBinFilePath() {
        return leftBinFilePath;
    }

    public String getRightBinFilePath() {
        return rightBinFilePath;
    }

    public FotaModeEnum getFotaMode() {
        return fotaMode;
    }

    public void setFotaMode(FotaModeEnum fotaMode) {
        this.fotaMode = fotaMode;
    }

    public int getPartialReadFlashLengthKB() {
        return partialReadFlashLengthKB;
    }

    public int getBatteryLevelThrd() {
        return batteryLevelThrd;
    }

    public void setBatteryLevelThrd(int batteryLevelThrd) {
        this.batteryLevelThrd = batteryLevelThrd;
    }

    /**
     * Background and Adaptive updates run while the device keeps working; Active does not.
     */
    public boolean isBackgroundFOTA() {
        return fotaMode != FotaModeEnum.Active;
    }
}
