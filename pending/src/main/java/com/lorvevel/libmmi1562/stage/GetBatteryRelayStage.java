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
        mName = "GetBatteryRelay";
        agentOrPartner = AgentPartnerEnum.PARTNER.getId();
        mCommandId = 0x0D01;
        mResponseType = 0x5D;
        mRelayCommandId = 0x0CD6;
        mRelayResponseType = 0x5D;
        mIsRelay = true;
    }

    @Override
    public void sendRequest() {
        byte[] payload = new byte[] {0};
        RacePacket packet =
                wrapRelay(
                        new RacePacket(
                                (byte) 0x5A, mRelayCommandId, payload));
        mQueue.offer(packet);
        mPackets.put(mName, packet);
    }
}
