/*
 * The byte helpers (util.ByteUtils) under the name some RACE classes import.
 */
package utils;

public class ByteConverter extends util.ByteUtils {

    /** A status or role byte for logs: "0x" and two hex digits. */
    public static String toDisplayString(byte b) {
        return "0x" + byteToHex(b);
    }
}
