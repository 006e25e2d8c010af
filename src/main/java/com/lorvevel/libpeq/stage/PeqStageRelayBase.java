/*
 * A libpeq stage that sends its bare command id (no payload) to the partner through the relay
 * command; cmdId and responseId name the inner command.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;

public class PeqStageRelayBase extends PeqStageBase {
    public PeqStageRelayBase(LorvevelPeqMgr mgr) {
        super(mgr);
        relay = true;
    }

    @Override
    protected RacePacket buildPacket() {
        return new RacePacket((byte) 0x5A, cmdId);
    }
}
