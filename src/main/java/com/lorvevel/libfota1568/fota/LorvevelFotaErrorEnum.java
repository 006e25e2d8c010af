/*
 * Why a 1568 FOTA run stopped, as reported to FotaListener.onFotaError.
 */
package com.lorvevel.libfota1568.fota;

/**
 * FotaErrorMessages gives each of these a message; any case it does not list by name becomes "FOTA
 * failed:" followed by the case name.
 */
public enum LorvevelFotaErrorEnum {
    ERROR_STATUS,
    BATTERY_LEVEL_LOW,
    CMD_RETRY_FAIL,
    COMMIT_FAIL,
    RHO_FAIL,
    UNEXPECTED_RHO,
    PING_FAIL,
    INTERRUPTED,
    EXCEPTION,
    ABNORMALLY_DISCONNECTED,
    FOTA_BIN_FILE_SIZE_TOO_LARGE,
    USER_CANCELED,
    DEVICE_CANCELLED,
    /**
     * FotaErrorMessages matches the four Device_ names by their prefix, so renaming one changes
     * its message from the device-cancel text to the generic failure text.
     */
    Device_Cancelled_FOTA_FAIL,
    Device_Cancelled_FOTA_TIMEOUT,
    Device_Cancelled_PartnerLoss,
    Device_Cancelled_FOTA_NOT_ALLOWED,
    FotaCanceled_ByDevice_UnKnownReason
}
