/*
 * The byte helpers (util.ByteUtils) under the name the link layer and log dumps import.
 */
package RaceUtilHolder;

public class ByteUtils extends util.ByteUtils {

    /** Bytes as spaced hex for logs. */
    public static String byteArrayToString(byte[] data) {
        return toHex(data);
    }

    /** The RACE id at bytes 4..5, given as (high, low). */
    public static int bytesToCommandId(byte high, byte low) {
        return toUnsignedShort(high, low);
    }

    public static int toInt16(byte high, byte low) {
        return toUnsignedShort(high, low);
    }

    /** Little-endian value of up to four bytes. */
    public static int toInt(byte[] data) {
        return bytesToInt(data);
    }

    /** Dump data as text bytes: spaced hex of the data, one line per call. */
    public static byte[] encode(byte[] data) {
        return (toHex(data) + "\n").getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }
}
