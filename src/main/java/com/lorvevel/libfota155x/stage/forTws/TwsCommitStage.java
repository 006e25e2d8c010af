/*
 * Sends one payload-free TWS commit request. send stores the packet under name for onResponse
 * to pick up. A zero status marks the packet Success and moves the shared dualAction to
 * FotaComplete; any other status resets the packet to NotSend and records COMMIT_FAIL.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaDualActionEnum;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class TwsCommitStage extends FotaStage {
    public TwsCommitStage(RaceFotaManager manager) {
        super(manager);

        this.name = "29_TwsCommit";
        this.commandId = 0x1C11;
        this.commandGroup = 0x5B;
        this.stage = FotaStageEnum.TwsCommit;
        this.timeoutMs = 15000;
    }

    @Override
    public void handleResponse(int commandId, byte[] payload, byte status, int packetId) {
        logger.d(name,"resp status: "+ status);
        // The lookup has no null check, so send must already have stored the packet under
        // name.
        RacePacket racePacket = packets.get(name);
        if (status == 0) {
            racePacket.setPacketStatus(PacketStatusEnum.Success);
            listener.notifyDualAction(FotaDualActionEnum.FotaComplete);
        } else {
            //fail, packet resp status = notSend
            racePacket.setPacketStatus(PacketStatusEnum.NotSend);
            errorCode = FotaErrorEnum.COMMIT_FAIL;
        }
    }

    @Override
    public void buildCommand() {
        RacePacket racePacket = new RacePacket((byte) 0x5A, commandId, null);
        queue.offer(racePacket); //add to queue for send

        packets.put(name,racePacket); //add to packets for react to onResponse()
    }

    @Override
    public boolean isRespStatusSuccess() {
        // Always returns false; with waitingDisconnect set it arms the host response timer for
        // timeoutMs (15000) and presets COMMIT_FAIL before waiting.
        if (waitingDisconnect) {
            logger.d(name, "wait for Disconnected event with timeout 15 sec");
            mgr.startRspTimer(timeoutMs);
            errorCode = FotaErrorEnum.COMMIT_FAIL;
        }
        return false;
    }
}
