/*
 * Sends command 0x1700 with no payload and turns the whole response into PlaybackParams. These are
 * reported with the agent or partner id, chosen by relay. The response status is never consulted,
 * so any response carrying command 0x1700 marks the packet Success. The relay subclass reuses this
 * onResponse unchanged.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.MmiManager;
import com.lorvevel.libmmi.model.PlaybackParams;

import util.ByteUtils;

public class GetAntennaInfoStage extends MmiStage {
    public GetAntennaInfoStage(MmiManager manager) {
        super(manager);
        raceCommandId = 0x1700;
        expectedCode = 0x5D;
    }

    @Override
    public void sendRequest() {
        RacePacket packet = new RacePacket((byte) 0x5A, 0x1700);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public void onResponse(int commandId, byte[] response, byte status, int type) {
        logger.d(tag, "MmiStageGetAntennaInfo " + (relay ? "Relay" : "") + " resp packet: " + ByteUtils.toHexString(response));

        // Compares with the literal 0x1700 instead of commandId, which the relay subclass changes
        // to 0x0D01.
        if (commandId != 0x1700) {
            return;
        }

        RacePacket packet = packetMap.get(tag);
        // relay is set only by the relay subclass, which selects PARTNER; the direct query reports
        // AGENT.
        AgentPartnerEnum partner = relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        PlaybackParams playbackParams = new PlaybackParams(response);
        listenerManager.notifyParamsInfo(partner.getId(), playbackParams);

        packet.setStatus(PacketStatusEnum.Success);
    }
}
