/*
 * The byte helpers (util.ByteUtils) under the name the FOTA version readers import.
 */
package raceutil;

public class ByteUtils extends util.ByteUtils {

    /** Spaced upper-case hex: {0x01, 0xAB} gives "01 AB". */
    public static String bytesToSpacedHexString(byte[] data) {
        return toHex(data);
    }

    /** Hex text of ASCII codes (spaces allowed) back to text, up to the first NUL. */
    public static String hexStringToAscii(String hex) {
        return hexToText(hex);
    }
}
