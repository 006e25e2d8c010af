/*
 * Partner list query (0x0D00), no payload; the reply lists (type, id) pairs, type 5 being the
 * partner.
 */
package partner;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class PartnerListPacket extends RacePacket {
    public PartnerListPacket() {
        super((byte) 0x5A, 0x0D00);
    }
}
