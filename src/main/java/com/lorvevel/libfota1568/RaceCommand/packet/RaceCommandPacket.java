/*
 * Builds command packets of type 0x5A with command id 0x0D01; one constructor nests another packet
 * behind a two-byte prefix.
 */
package com.lorvevel.libfota1568.RaceCommand.packet;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import partner.PartnerEntry;

public class RaceCommandPacket extends RacePacket {
    public RaceCommandPacket() {
        super((byte) 0x5A, 0x0D01);
    }

    public RaceCommandPacket(PartnerEntry pe, RacePacket packet){
        super((byte) 0x5A, 0x0D01);
        // The child is encoded with flag bit 0x10, and only the first two bytes of pe.getBytes()
        // are copied.
        byte[] childPacket = packet.encode((byte) 0x10);
        byte[] payload = new byte[childPacket.length + 2];
        System.arraycopy(pe.getBytes(), 0, payload, 0, 2);
        System.arraycopy(childPacket, 0, payload, 2, childPacket.length);
        this.setPayload(payload);
    }
}
