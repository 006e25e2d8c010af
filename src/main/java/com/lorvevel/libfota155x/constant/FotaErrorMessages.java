/*
 * Maps each FotaErrorEnum to the text shown to the user, which FotaStage.getErrorDetail puts after
 * the stage's class name, as in "GetBatteryStage: Battery level is lower than threshold".
 */
package com.lorvevel.libfota155x.constant;

/** Readable text for each FotaErrorEnum. */
public class FotaErrorMessages {
    public static String getMessage(FotaErrorEnum error) {
        switch (error) {
            case RESPONSE_TIMEOUT: return "Response timeout";
            case ERROR_STATUS: return "Error status in response";
            case BATTERY_LOW: return "Battery level is lower than threshold";
            case PING_FAIL: return "Ping failed";
            case RHO_FAIL: return "Role switch failed";
            case COMMIT_FAIL: return "Commit failed";
            case CONNECTION_ERROR: return "Connection error";
            case ABNORMALLY_DISCONNECTED: return "Abnormally disconnected";
            case INTERRUPTED: return "Interrupted";
            case USER_CANCELLED: return "Cancelled by the user";
            case FOTA_BIN_FILE_NOT_FOUND: return "FOTA file not found";
            case FOTA_BIN_FILE_SIZE_TOO_LARGE: return "FOTA file is too large";
            case EXCEPTION: return "Exception";
            // Any value without its own case lands here and is reported as a cancel by the device,
            // with the enum constant's name added; a null error throws NullPointerException at the
            // switch.
            default: return "Cancelled by the device: " + error.name();
        }
    }
}
