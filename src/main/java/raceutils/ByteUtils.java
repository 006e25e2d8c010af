/*
 * The byte helpers (util.ByteUtils) under the name some RACE stages import.
 */
package raceutils;

public class ByteUtils extends util.ByteUtils {

    /** The 16-bit value of (high, low). */
    public static short readShort(byte high, byte low) {
        return bytesToShort(high, low);
    }
}
