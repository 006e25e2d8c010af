/*
 * The checksum a 1562 flash write carries for its 4 KiB block: CRC-32, little-endian.
 */
package utils;

import java.util.zip.CRC32;

public class ChecksumUtils {
    public static byte[] calculate(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return util.ByteUtils.intToBytes((int) crc.getValue());
    }
}
