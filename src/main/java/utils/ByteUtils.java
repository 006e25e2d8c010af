/*
 * The byte helpers (util.ByteUtils) under the name some RACE stages import; here key maps travel
 * as hex text, so bytesToString/toBytes(String) convert between bytes and hex.
 */
package utils;

public class ByteUtils extends util.ByteUtils {

    /** Bytes as upper-case hex text: {0x01, 0xAB} gives "01AB". */
    public static String bytesToString(byte[] data) {
        return toHexString(data);
    }

    /** Hex text to bytes. */
    public static byte[] toBytes(String hex) {
        return hexToBytes(hex);
    }

    /** The little-endian bytes of a 16-bit request field. */
    public static byte[] buildPayload(short value) {
        return shortToBytes(value);
    }

    /** A little-endian size field of up to four bytes. */
    public static int bytesToSize(byte[] data) {
        return bytesToInt(data);
    }

    public static int combineShort(byte high, byte low) {
        return toUnsignedShort(high, low);
    }

    public static int combineBytes(byte high, byte low) {
        return toUnsignedShort(high, low);
    }

    /** Online log data as printable text bytes: each byte as two hex digits, one line per call. */
    public static byte[] convertLogData(byte[] data) {
        return (toHex(data) + "\n").getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }
}
