/*
 * Sends a request with no payload and marks the command as pending. No response type is set here.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.FotaStage;

public class DetachResetStage extends FotaStage {
    public DetachResetStage(FotaManager controller) {
        super(controller);
        stageName = "05_DetachReset";
        expectedCmdId = 7173;
    }

    @Override
    public void sendRequest() {
        RacePacket packet = new RacePacket((byte) 90, 7173);
        onCmdSent(packet);
        cmdPending = true;
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        // The packet is only queued. Unlike the other stages, it is not stored under stageName.
        cmdQueue.offer(packet);
    }
}
