/*
 * The partner's FOTA state write, relayed.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.forSingle.*;

import partner.PartnerEntry;
import partner.PartnerListPacket;

/**
 * Sends SingleSetStateStage's 16-bit state payload for 0x1C06 through createPacketCmd and waits
 * for 0x0d01, with relayCmd 0x5b. Reply handling is inherited unchanged.
 */
public class TwsSetStateEndStage extends SingleSetStateStage {

    /**
     * state goes to the parent unchanged, so 65535 still becomes short -1 there.
     */
    public TwsSetStateEndStage(FotaManager manager, int state) {
        super(manager, state);
        this.stageName = "27_SetStateRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x1C06;
        this.relayCmd = 0x5b;
        this.relayMode = true;
    }

    @Override
    protected void onCmdSent(RacePacket cmd) {
        // Only createPacketCmd's result is queued and recorded under stageName.
        RacePacket newCmd = createPacketCmd(cmd);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
    }
}
