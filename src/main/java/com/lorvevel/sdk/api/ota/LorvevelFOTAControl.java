/*
 * The firmware-update control that LorvevelSDK.getFotaControl returns for the connected chip.
 */
package com.lorvevel.sdk.api.ota;

import com.lorvevel.sdk.api.utils.FotaStatus;

public interface LorvevelFOTAControl {
    interface LorvevelFOTAStatusListener {
        void onFotaProgressChanged(int progress);

        void onFotaStatusChanged(FotaStatus status);
    }

    /**
     * Reads the firmware version of the agent, and of the partner for a dual target; blocks until
     * the device answers or the wait runs out (fwVersion is then null).
     */
    FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum target);

    void startDataTransfer(FotaSettings settings, LorvevelFOTAStatusListener listener);

    void stopDataTransfer();

    void applyNewFirmware(int batteryThreshold);
}
