/*
 * Reads a relay indication (0x0D01): the 2-byte partner (type, id) after the 6-byte header, then
 * the partner's own frame.
 */
package partner;

import java.util.Arrays;

public class PacketDecoder {
    /** The partner's frame carried by a relay packet. */
    public static byte[] decode(byte[] packet) {
        return Arrays.copyOfRange(packet, 8, packet.length);
    }
}
