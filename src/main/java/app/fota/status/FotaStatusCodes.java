/*
 * Defines integer status codes for firmware update stages, grouped by high byte. 0x01xx holds
 * working-area and package states, 0x02xx holds erase, write and NV key steps, and 0x03xx holds
 * the MCS steps. 0xFFFF marks an unknown state. The values are plain ints with no enum, so any int
 * can be passed where a code is expected.
 */
package app.fota.status;

public class FotaStatusCodes {

    /**
     * These are declared first but sort numerically right after MCS_RESULT_FOTA_NV_SUCCESS at
     * 0x0340.
     */
    public static final int MCS_FOTA_NV_START = 0x0341;
    public static final int MCS_FOTA_NV_COMPLETE = 0x0342;

    public static final int FW_MOVE_WORKING_AREA_START = 0x0100;
    public static final int FW_MOVE_WORKING_AREA_COMPLETE = 0x0101;
    public static final int FW_MOVE_WORKING_AREA_FAIL = 0x0102;
    public static final int FW_STATE_ERASE_PACKAGE = 0x0103;
    public static final int FW_STATE_PACKAGE_NG = 0x0104;

    /**
     * Within this group the low byte's upper nibble separates the steps: 0x020x erase, 0x021x
     * write, 0x022x NV key, 0x023x update start, 0x024x results.
     */
    public static final int ERASE_START = 0x0200;
    public static final int ERASE_COMPLETE = 0x0201;
    public static final int WRITE_START = 0x0210;
    public static final int INTEGRITY_CHECK_SUCCESS = 0x0211;
    public static final int FW_NV_KEY_START = 0x0220;
    public static final int FW_NV_KEY_COMPLETE = 0x0221;
    public static final int FW_NV_KEY_FAIL = 0x0222;
    public static final int NV_KEY_UPDATE_START = 0x0230;
    public static final int RESULT_FOTA_NV_SUCCESS = 0x0240;
    public static final int RESULT_NV_ERROR = 0x0241;
    public static final int RESULT_NV_TIMEOUT = 0x0242;
    public static final int UNKNOWN = 0xFFFF; // unknown

    /**
     * Most MCS codes are the 0x02xx code of the matching step plus 0x100; for example, ERASE_START
     * 0x0200 becomes MCS_ERASE_START 0x0300, and NV_KEY_UPDATE_START 0x0230 matches
     * MCS_START_UPDTAE_NV_KEY 0x0330.
     */
    public static final int MCS_ERASE_START = 0x0300;
    public static final int MCS_ERASE_COMPLETE = 0x0301;
    public static final int MCS_WRITE_START = 0x0310;
    public static final int MCS_INTEGRITY_CHECK_SUCCESS = 0x0311;
    public static final int MCS_RESET_START = 0x0320;
    public static final int MCS_RESET_COMPLETE = 0x0321;
    public static final int MCS_RESET_FAIL = 0x0322;
    public static final int MCS_START_UPDTAE_NV_KEY = 0x0330;
    public static final int MCS_RESULT_FOTA_NV_SUCCESS = 0x0340;
}
