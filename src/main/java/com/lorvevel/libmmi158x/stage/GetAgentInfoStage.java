/*
 * GetPartnerInfoStage for the other bud: the same NV read sent to the partner inside 0x0D01.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.MmiManager;

public class GetAgentInfoStage extends GetPartnerInfoStage {
    public GetAgentInfoStage(MmiManager manager) {
        super(manager);
        role = AgentPartnerEnum.PARTNER;
        cmdId = 0x0D01;
        cmdSubId = 0x5D;
        relayCmdId = 0x0A00;
        relaySubId = 0x5B;
        relay = true;
    }

    @Override
    public void sendRequest() {
        sendQueue.offer(wrapRelay(new RacePacket((byte) 0x5A, relayCmdId, new byte[]{0x00, (byte) 0xF5})));
        sentPackets.put(stageName, sendQueue.peek());
    }
}
