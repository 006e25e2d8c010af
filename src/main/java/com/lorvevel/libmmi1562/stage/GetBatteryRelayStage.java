/*
 * Asks the partner for its battery level by wrapping the 0x0CD6 request in a 0x0D01 relay packet.
 * The inherited onResponse reads the level the same way and queues it under the partner id set in
 * agentOrPartner.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;

public class GetBatteryRelayStage extends GetBatteryStage {

    public GetBatteryRelayStage(MmiDevice mmiDevice) {
        super(mmiDevice);
        stageName = "GetBatteryRelay";
        agentOrPartner = AgentPartnerEnum.PARTNER.getId();
        expectedId = 0x0D01;
        packetType = 0x5D;
        relayId = 0x0CD6;
        relayType = 0x5D;
        relay = true;
    }

    @Override
    public void buildPacket() {
        byte[] payload = new byte[] {0};
        RacePacket packet =
                wrapRelay(
                        new RacePacket(
                                (byte) 0x5A, relayId, payload));
        sendQueue.offer(packet);
        packetMap.put(stageName, packet);
    }
}
