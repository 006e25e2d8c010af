/*
 * Reads the frame a relay packet carries (partner.PacketDecoder.decode) and that frame's header:
 * its type, command id and status.
 */
package codec;

public class PacketDecoder extends partner.PacketDecoder {
    public static byte getRespType(byte[] frame) {
        return frame[1];
    }

    public static int getCmdId(byte[] frame) {
        return (frame[4] & 0xFF) | (frame[5] & 0xFF) << 8;
    }

    public static byte getStatus(int cmdId, byte[] frame) {
        return frame[6];
    }
}
