/*
 * Detach-and-reset stage with relay fields set (relay id 0x1C05, command 0x5b) but relayMode left
 * false, matching replies as command 0x0d01 of type 0x5b.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.forSingle.DetachResetStage;

public class DetachResetRelayStage extends DetachResetStage {

    public DetachResetRelayStage(FotaManager manager) {
        super(manager);
        this.stageName = "05_DetachResetRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5b;
        this.relayId = 0x1C05;
        this.relayCmd = 0x5b;
        this.relayMode = false;
    }

    @Override
    protected void onCmdSent(RacePacket cmd) {
        // Unlike the other relay stages, the rebuilt packet is only queued, not stored in
        // cmdPackets.
        RacePacket newCmd = createPacketCmd(cmd);
        cmdQueue.offer(newCmd);
    }
}
