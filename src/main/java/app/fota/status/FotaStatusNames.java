/*
 * Turns a status code into the name of its FotaStatusCodes constant for logging or display. Every
 * case returns a literal that spells the constant's name exactly. Any int without a case falls
 * through to a generic text, so the method always returns a non-null string.
 */
package app.fota.status;

public class FotaStatusNames {

    public static String describeStatus(int statusCode) {
        // A switch expression on constant ints needs Java 14 or later. For example, 0x0211 yields
        // INTEGRITY_CHECK_SUCCESS and 0x0310 yields MCS_WRITE_START.
        return switch (statusCode) {
            case FotaStatusCodes.FW_MOVE_WORKING_AREA_START -> "FW_MOVE_WORKING_AREA_START";
            case FotaStatusCodes.FW_MOVE_WORKING_AREA_COMPLETE -> "FW_MOVE_WORKING_AREA_COMPLETE";
            case FotaStatusCodes.FW_MOVE_WORKING_AREA_FAIL -> "FW_MOVE_WORKING_AREA_FAIL";
            case FotaStatusCodes.FW_STATE_ERASE_PACKAGE -> "FW_STATE_ERASE_PACKAGE";
            case FotaStatusCodes.FW_STATE_PACKAGE_NG -> "FW_STATE_PACKAGE_NG";
            case FotaStatusCodes.ERASE_START -> "ERASE_START";
            case FotaStatusCodes.ERASE_COMPLETE -> "ERASE_COMPLETE";
            case FotaStatusCodes.WRITE_START -> "WRITE_START";
            case FotaStatusCodes.INTEGRITY_CHECK_SUCCESS -> "INTEGRITY_CHECK_SUCCESS";
            case FotaStatusCodes.NV_KEY_UPDATE_START -> "NV_KEY_UPDATE_START";
            case FotaStatusCodes.RESULT_FOTA_NV_SUCCESS -> "RESULT_FOTA_NV_SUCCESS";
            // The explicit 0xFFFF code yields UNKNOWN, while unmatched codes yield Unknown State,
            // so the two results differ in text.
            case FotaStatusCodes.UNKNOWN -> "UNKNOWN";
            case FotaStatusCodes.MCS_ERASE_START -> "MCS_ERASE_START";
            case FotaStatusCodes.MCS_ERASE_COMPLETE -> "MCS_ERASE_COMPLETE";
            case FotaStatusCodes.MCS_WRITE_START -> "MCS_WRITE_START";
            case FotaStatusCodes.MCS_INTEGRITY_CHECK_SUCCESS -> "MCS_INTEGRITY_CHECK_SUCCESS";
            case FotaStatusCodes.MCS_START_UPDTAE_NV_KEY -> "MCS_START_UPDTAE_NV_KEY";
            case FotaStatusCodes.MCS_RESULT_FOTA_NV_SUCCESS -> "MCS_RESULT_FOTA_NV_SUCCESS";
            // This catches every other int, for example 0x0221 or a negative value.
            default -> "Unknown State";
        };
    }
}
