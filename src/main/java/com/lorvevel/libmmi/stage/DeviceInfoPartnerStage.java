/*
 * Requests the same device information from the partner. The parent sends only commandId, while
 * send here builds a command 2560 read of commandId with a length of 1000 and wraps it with
 * toRelayPacket. The inherited onResponse reports the result under PARTNER.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.MmiManager;

import util.ByteUtils;

public class DeviceInfoPartnerStage extends DeviceInfoStage {
    public DeviceInfoPartnerStage(MmiManager manager) {
        super(manager);
        raceCommandId = 3329;
        expectedCode = 0x5d;
        relayCommandId = 2560;
        relayResponseType = 0x5b;
        relay = true;

        this.agentRole = AgentPartnerEnum.PARTNER;
    }

    @Override
    public void sendRequest() {
        byte[] seedBytes = ByteUtils.shortToBytes((short) commandId);
        byte[] lenBytes = ByteUtils.shortToBytes((short) 1000);
        byte[] payload = {seedBytes[0], seedBytes[1], lenBytes[0], lenBytes[1]};

        RacePacket p = new RacePacket((byte) 90, 2560, payload);
        p = toRelayPacket(p);

        packetQueue.offer(p);
        packetMap.put(tag, p);
    }
}
