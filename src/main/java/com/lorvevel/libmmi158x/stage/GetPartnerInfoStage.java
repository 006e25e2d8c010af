/*
 * Reads the agent's device information (NV key 0xF500): a 44-byte record holding two 20-character
 * strings, the vendor/model id and the product id, which notifyPartnerDetail reports for the agent
 * (the partner through GetAgentInfoStage).
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.MmiManager;

import java.util.Arrays;

import util.ByteUtils;

public class GetPartnerInfoStage extends MmiStage {
    protected AgentPartnerEnum role = AgentPartnerEnum.AGENT;

    public GetPartnerInfoStage(MmiManager manager) {
        super(manager);
    }

    @Override
    public void sendRequest() {
        sendQueue.offer(createPacket(new byte[]{0x00, (byte) 0xF5}));
        sentPackets.put(stageName, sendQueue.peek());
    }

    @Override
    public void onResponse(int cmdId, byte[] packet, byte status, int result) {
        int length = (packet[2] & 0xFF) | (packet[3] & 0xFF) << 8;
        if (length != 44 || packet.length < 48) {
            sentPackets.get(stageName).setPacketStatus(PacketStatusEnum.NotSend);
            return;
        }
        String first = ByteUtils.bytesToString(Arrays.copyOfRange(packet, 8, 28));
        String second = ByteUtils.bytesToString(Arrays.copyOfRange(packet, 28, 48));
        finished = true;
        resultCode = 0;
        sentPackets.get(stageName).setPacketStatus(PacketStatusEnum.Success);
        listener.notifyPartnerDetail(role, first, second);
    }
}
