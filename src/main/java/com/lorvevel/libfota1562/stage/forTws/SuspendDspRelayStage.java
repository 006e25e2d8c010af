/*
 * Relay stage built on SingleStateCheckStage rather than a dedicated stage class, using relay id
 * 0x0e01 with command 0x5b and expecting 0x0d01 replies of type 0x5d.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.forSingle.SingleStateCheckStage;

public class SuspendDspRelayStage extends SingleStateCheckStage {
    public SuspendDspRelayStage(FotaManager manager) {
        super(manager);
        this.stageName = "SuspendDspRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x0e01;
        this.relayCmd = 0x5b;
        this.relayMode = true;
    }

    @Override
    protected void onCmdSent(RacePacket cmd) {
        // The rebuilt packet is queued and stored under stageName.
        RacePacket newCmd = createPacketCmd(cmd);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
    }
}
