/*
 * Reads firmware information through the relay command 0xD01. It reuses the request and parsing of
 * GetFwInfoStage and only overrides sendPacket to wrap the inner 0x1c09 packet. The wrapped packet
 * is stored under the stage name, so the inherited handleResponse marks the relay packet.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;

public class GetFwInfoRelayStage extends GetFwInfoStage {

    public GetFwInfoRelayStage(MmiDevice device, AgentPartnerEnum partner) {
        super(device, partner);
        this.requestPayload = new byte[] {
                (byte) 0xFF
        };

        this.expectedId = 0xD01;
        this.packetType = 0x5d;

        this.relayId = 0x1c09;
        this.relayType = 0x5d;
        this.relay = true;
        this.partner = partner;
    }

    @Override
    protected void sendPacket(RacePacket packet) {
        RacePacket relayPacket = wrapRelay(packet);
        sendQueue.offer(relayPacket);
        packetMap.put(this.stageName, relayPacket);
    }
}
