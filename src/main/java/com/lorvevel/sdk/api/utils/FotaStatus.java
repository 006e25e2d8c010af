/*
 * States and failures that a FOTA control reports to its LorvevelFOTAStatusListener.
 */
package com.lorvevel.sdk.api.utils;

public enum FotaStatus {
    STATUS_UNKNOWN,
    STATUS_STARTED,
    STATUS_REBOOT,
    STATUS_AUTO_REBOOT,
    STATUS_READY_TO_UPDATE_FILESYSTEM,
    STATUS_SUCCEED,
    BATTERY_LOW,
    USER_CANCELLED,
    FOTA_START_FAIL,
    FOTA_UPDATING_FAIL,
    FOTA_COMMIT_FAIL,
    FOTA_DISCONNECTED
}
