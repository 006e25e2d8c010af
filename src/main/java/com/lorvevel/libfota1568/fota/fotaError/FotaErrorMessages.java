/*
 * Readable text for each LorvevelFotaErrorEnum.
 */
package com.lorvevel.libfota1568.fota.fotaError;

import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;

public class FotaErrorMessages {
    /**
     * A null error throws NullPointerException from the switch; RHO_FAIL and UNEXPECTED_RHO share
     * one message.
     */
    public static String getMessage(LorvevelFotaErrorEnum error) {
        switch (error) {
            case BATTERY_LEVEL_LOW:
                return "Battery level is below the threshold";
            case CMD_RETRY_FAIL:
                return "The device did not answer after retries";
            case COMMIT_FAIL:
                return "Commit failed";
            case RHO_FAIL:
            case UNEXPECTED_RHO:
                return "Role switch failed";
            case FOTA_BIN_FILE_SIZE_TOO_LARGE:
                return "The image is larger than the FOTA partition";
            case USER_CANCELED:
                return "Cancelled by the user";
            default:
                // DEVICE_CANCELLED needs its own test because startsWith is case-sensitive and
                // "DEVICE" does not match "Device"; ERROR_STATUS, for example, matches none of the
                // three tests and yields "FOTA failed: ERROR_STATUS".
                return error.name().startsWith("Device") || error == LorvevelFotaErrorEnum.DEVICE_CANCELLED
                        || error == LorvevelFotaErrorEnum.FotaCanceled_ByDevice_UnKnownReason
                        ? "Cancelled by the device" : "FOTA failed: " + error.name();
        }
    }
}
