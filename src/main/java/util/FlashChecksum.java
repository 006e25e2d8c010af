/*
 * The one-byte sum a flash write command carries for each 256-byte page.
 */
package util;

public class FlashChecksum {
    private int value;

    public FlashChecksum(byte initial) {
        value = initial & 0xFF;
    }

    public void update(byte[] data) {
        for (byte b : data) {
            value = (value + (b & 0xFF)) & 0xFF;
        }
    }

    public int getValue() {
        return value;
    }
}
