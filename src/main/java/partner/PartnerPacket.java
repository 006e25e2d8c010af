/*
 * A RACE command relayed to the partner earbud (0x0D01): the partner entry's two bytes, then the
 * inner command encoded with flag 0x10 (first byte 0x15).
 */
package partner;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class PartnerPacket extends RacePacket {
    public PartnerPacket(PartnerEntry partner, RacePacket inner) {
        super((byte) 0x5A, 0x0D01, concat(partner.getBytes(), inner.encode((byte) 0x10)));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
