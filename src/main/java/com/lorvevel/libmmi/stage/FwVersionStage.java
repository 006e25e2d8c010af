/*
 * Reads the firmware version string for the requested fwType. send puts fwType in as the single
 * payload byte. onResponse sets the packet status from status, then reads bytes 7 and 8 as the
 * role and a length, and reports the version string to the listener under agent or partner.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.MmiManager;

import util.ByteUtils;

public class FwVersionStage extends MmiStage {
    private byte fwType = 0x00;

    public FwVersionStage(MmiManager manager, byte fwType) {
        super(manager);

        AgentPartnerEnum.AGENT.getId();
        tag = "00_GetFwVersion";

        this.raceCommandId = 7175;
        this.fwType = fwType;
        this.expectedCode = 0x5d;
    }

    @Override
    public void sendRequest() {
        RacePacket p = new RacePacket((byte) 90, raceCommandId, new byte[]{fwType});
        packetQueue.offer(p);
        packetMap.put(tag, p);
    }

    @Override
    public void onResponse(int cmdId, byte[] bytes, byte status, int notificationReason) {
        logger.d(tag, "resp status: " + status);
        RacePacket p = packetMap.get(tag);
        // A nonzero status stops here, so no version is reported.
        if (status != 0) {
            p.setPacketStatus(PacketStatusEnum.NotSend);
            return;
        }

        p.setPacketStatus(PacketStatusEnum.Success);

        // The packet is already marked Success at this point, so a short or malformed body leaves
        // it successful without notifying the listener.
        if (bytes.length < 9) return;
        byte partnerAgent = bytes[7];
        int len = bytes[8] & 0xFF;
        if( len == 0) return ;
        // The length is read unsigned and must fit in the bytes after index 8. For example, a
        // 20-byte reply allows at most 11.
        if (len > bytes.length - 9) return;

        byte[] fwBytes = new byte[len];
        System.arraycopy(bytes, 9, fwBytes, 0, len);

        // A role byte that matches neither id is ignored.
        if( partnerAgent == AgentPartnerEnum.AGENT.getId() )
        {
            listenerManager.notifyPartnerName(AgentPartnerEnum.AGENT, ByteUtils.bytesToString(fwBytes) );
        }
        else if( partnerAgent == AgentPartnerEnum.PARTNER.getId() )
        {
            listenerManager.notifyPartnerName(AgentPartnerEnum.PARTNER, ByteUtils.bytesToString(fwBytes) );
        }
    }
}
