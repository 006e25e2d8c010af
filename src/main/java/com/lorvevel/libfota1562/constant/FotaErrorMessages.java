/*
 * Maps each FotaErrorEnum value to a fixed English sentence; getErrorMessage only delegates to
 * getMessage, so both return the same text.
 */
package com.lorvevel.libfota1562.constant;

/** Readable text for each FotaErrorEnum. */
public class FotaErrorMessages {
    public static String getMessage(FotaErrorEnum error) {
        // EXCEPTION has no case of its own and falls through to default. A null argument throws
        // NullPointerException at this switch, because switching on an enum reads its ordinal.
        switch (error) {
            case RESPONSE_TIMEOUT: return "Response timeout";
            case ERROR_STATUS: return "Error status in response";
            case BATTERY_LOW: return "Battery level is lower than threshold";
            case FILESYSTEM_SIZE_FAIL: return "File system is larger than its partition";
            case CONNECTION_ERROR: return "Connection error";
            case ABNORMALLY_DISCONNECTED: return "Abnormally disconnected";
            case DEVICE_CANCELLED_FOTA_FAIL: return "Cancelled by the device: FOTA failed";
            case USER_CANCELLED: return "Cancelled by the user";
            case INTERRUPTED: return "Interrupted";
            default: return "Exception";
        }
    }

    public static String getErrorMessage(FotaErrorEnum error) {
        return getMessage(error);
    }
}
