/*
 * Requests the available destinations with a PartnerListPacket. It then walks the reply as
 * two-byte entries and hands the device the first entry whose partner id is 5, or null when no
 * entry has it. A handled reply finishes the stage.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libmmi1562.MmiDevice;

import java.util.ArrayList;
import java.util.List;

import partner.PartnerEntry;
import partner.PartnerListPacket;

public class PartnerListStage extends BaseStage {

    public PartnerListStage(MmiDevice device){
        super(device);
        this.stageName = "GetAvaDst";
        this.expectedId = 0x0d00;
        this.packetType = 0x5b;
    }

    @Override
    public void buildPacket() {
        PartnerListPacket rp = new PartnerListPacket();
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }

    /**
     * read partner list
     * @param resp response data
     * @param status race data packet status
     */
    @Override
    public void handleResponse(int rspId, byte[] resp, byte status, int packetType) {
        List<PartnerEntry> partnerList = new ArrayList<>();
        // Entries start at byte 6 as id/extra pairs; for an 11-byte reply i takes 6 and 8, and the
        // odd byte at index 10 is skipped.
        for (int i = 6; i < resp.length - 1; i+=2) {
            PartnerEntry partner = new PartnerEntry();
            partner.type = resp[i];
            partner.value = resp[i + 1];
            partnerList.add(partner);
        }
        PartnerEntry desiredPartner = null;
        for(PartnerEntry partner : partnerList){
            if(partner.type == 0x05){
                desiredPartner = partner;
                break;
            }
        }
        if(desiredPartner == null){
            logger.d(stageName, "partner not existing");
        }
        // Runs even when nothing matched, so setPartner then receives null.
        device.setPartner(desiredPartner);
        done = true;
    }
}
