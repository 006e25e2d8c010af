/*
 * Queues a PartnerListPacket and splits the response into id/value pairs starting at offset 6,
 * then looks for the entry whose id is 5. The stage always finishes with done set and resultCode
 * 0, whatever the response contains or its status. The search result is only logged, and no packet
 * status is set here.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libmmi.MmiManager;

import java.util.ArrayList;
import java.util.List;

import partner.PartnerEntry;
import partner.PartnerListPacket;

public class PartnerListStage extends MmiStage {

    public PartnerListStage(MmiManager manager) {
        super(manager);
        initCommandIds();
    }

    public PartnerListStage(MmiManager manager, int timeout) {
        super(manager);
        initCommandIds();
        // Assigned after initCommandIds, so the caller's timeout is the one kept.
        this.timeout = timeout;
    }

    @Override
    public void sendRequest() {
        PartnerListPacket packet = new PartnerListPacket();
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public void onResponse(int commandId, byte[] response, byte status, int type) {
        List<PartnerEntry> partnerList = new ArrayList<>();
        // Pairs start at offset 6, and the bound of length-1 drops a trailing odd byte. For
        // example, an 11-byte response yields pairs at 6–7 and 8–9, and byte 10 is ignored.
        for (int i=6; i<response.length - 1; i+=2) {
            PartnerEntry entry = new PartnerEntry();
            entry.type = response[i];
            entry.value = response[i+1];
            partnerList.add(entry);
        }

        PartnerEntry partner = null;
        for (PartnerEntry entry : partnerList) {
            if (entry.type == 5) {
                partner = entry;
                break;
            }
        }

        if (partner == null) {
            logger.d(tag, "partner not existing");
        }

        success = true;
        resultCode = 0;
    }

    void initCommandIds() {
        raceCommandId = 0x0D00;
        expectedCode = 0x5B;
    }
}
