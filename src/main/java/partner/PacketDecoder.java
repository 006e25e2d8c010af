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

    /** The relayed frame of a relay packet (same as decode). */
    public static byte[] getPayload(byte[] packet) {
        return decode(packet);
    }

    public static byte getType(byte[] packet) {
        return packet[1];
    }

    /** The little-endian command id at bytes 4 and 5. */
    public static int getCmdId(byte[] packet) {
        return ((packet[5] & 0xFF) << 8) | (packet[4] & 0xFF);
    }

    public static byte getStatus(byte[] packet) {
        return packet[6];
    }
}
