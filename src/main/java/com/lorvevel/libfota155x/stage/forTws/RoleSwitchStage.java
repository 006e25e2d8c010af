/*
 * Sends one role-switch request with no payload, then waits for its answer. send stores the packet
 * under name so onResponse can find it, and a nonzero status there records RHO_FAIL.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class RoleSwitchStage extends FotaStage {
    public RoleSwitchStage(RaceFotaManager manager) {
        super(manager);

        this.name = "29_RoleSwitch";
        this.commandId = 0x0CD7;
        this.commandGroup = 0x5D;
        this.stage = FotaStageEnum.RoleSwitch;
        this.timeoutMs = 15000;
    }

    @Override
    public void handleResponse(int commandId, byte[] payload, byte status, int packetId) {
        logger.d(name,"resp status: "+ status);
        // Any nonzero status counts as failure; zero leaves failed and error unchanged.
        if (status != 0) {
            failed = true;
            errorCode = FotaErrorEnum.RHO_FAIL;
        }
        RacePacket racePacket = packets.get(name);

        // the packet is marked as answered whatever the status
        if (racePacket.getPacketStatus() == PacketStatusEnum.Success) return;
        racePacket.setPacketStatus(PacketStatusEnum.Success);
    }

    @Override
    public void buildCommand() {
        RacePacket racePacket = new RacePacket((byte) 0x5A, commandId, null);
        queue.offer(racePacket); //add to queue for send

        // Keyed by name, so sending again replaces the earlier packet.
        packets.put(name,racePacket); //add to packets for react to onResponse()
    }

    @Override
    public boolean isRespStatusSuccess() {
        // Never reports success here; with waitingDisconnect set it arms the host response timer
        // for timeoutMs (15000) and presets RHO_FAIL before waiting.
        if (waitingDisconnect) {
            logger.d(name, "wait for Disconnected event with timeout 15 sec");
            mgr.startRspTimer(timeoutMs);
            errorCode = FotaErrorEnum.RHO_FAIL;
        }
        return false;
    }
}
