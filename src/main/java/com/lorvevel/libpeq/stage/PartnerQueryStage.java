/*
 * Asks for the partner list and records the partner found in the reply in the PeqModel singleton.
 * The reply is read as (type, value) byte pairs starting at offset 6. The first pair whose type is
 * 0x05 becomes the partner, or null if none appears, and the stage completes on any reply.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libpeq.model.PeqModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import partner.PartnerEntry;
import partner.PartnerListPacket;
import util.ByteUtils;

public class PartnerQueryStage extends PeqStageBase {

    public PartnerQueryStage(LorvevelPeqMgr mgr) {
        super(mgr);
        tag = "PeqStageGetAvaDst";
        cmdId = 0x0d00;
        responseId = 0x5b;
    }

    @Override
    protected RacePacket buildPacket() {
        return new PartnerListPacket();
    }

    @Override
    protected void handleResponse(int cmdId, byte[] packet, byte state, int length) {
        logger.d(tag, "rx packet: " + ByteUtils.toHex(packet));

        List<PartnerEntry> list = new ArrayList<>();

        // (id, value) pairs start at offset 6
        for(int i = 6; i < packet.length-1; i += 2) {
            // The loop bound skips a trailing odd byte: an 11-byte reply yields pairs at offsets 6
            // and 8 only, and byte 10 is ignored.
            PartnerEntry item = new PartnerEntry();
            item.type = packet[i];
            item.value = packet[i+1];
            list.add(item);
        }

        PartnerEntry partner = null;
        for(PartnerEntry item : list) {
            if(item.type == 0x05) {
                partner = item;
                break;
            }
        }

        // When no partner is found, setPartner(null) runs here and again below, so the stored
        // value ends up null either way.
        if(partner == null) {
            PeqModel.getInstance().setPartner(null);
            logger.d(tag, "partner not existing");
        }

        PeqModel.getInstance().setPartner(partner);

        completed = true;
    }
}
