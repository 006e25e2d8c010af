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

        this.cmdId = 0xD01;
        this.cmdType = 0x5d;

        this.relayCmdId = 0x1c09;
        this.relayCmdType = 0x5d;
        this.relay = true;
        this.partner = partner;
    }

    @Override
    protected void sendPacket(RacePacket packet) {
        RacePacket relayPacket = wrapForRelay(packet);
        this.queue.offer(relayPacket);
        packetMap.put(this.name, relayPacket);
    }
}
