/*
 * The partner's transaction start, relayed.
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
 * Sends StartTransactionStage's request through createPacketCmd and waits for 0x0d01, with relayId
 * 0x1C0A and relayCmd 0x5d. Nothing about the reply is overridden.
 */
public class StartTransactionStageForTWS extends StartTransactionStage {

    /**
     * The stage name and ids are reassigned after the parent constructor has set its own.
     */
    public StartTransactionStageForTWS(FotaManager manager) {
        super(manager);
        this.stageName = "21_StartTranscationRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x1C0A;
        this.relayCmd = 0x5d;
        this.relayMode = true;
    }

    @Override
    protected void onCmdSent(RacePacket cmd) {
        // Only createPacketCmd's result is queued and filed under stageName.
        RacePacket newCmd = createPacketCmd(cmd);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
    }
}
