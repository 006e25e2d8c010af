/*
 * The partner's partition lock or unlock, relayed.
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
 * Sends LockUnlockStage's request, built from lockOrNot, through createPacketCmd. The stage waits
 * for 0x0d01 and records relayId 0x0430 with relayCmd 0x5d.
 */
public class LockUnlockStageForTWS extends LockUnlockStage {

    /**
     * lockOrNot goes to the parent unchanged; the name, ids and relay fields are replaced
     * afterwards.
     */
    public LockUnlockStageForTWS(FotaManager manager, boolean lockOrNot) {
        super(manager, lockOrNot);
        this.stageName = "21_Lock_UnlockRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x0430;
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
