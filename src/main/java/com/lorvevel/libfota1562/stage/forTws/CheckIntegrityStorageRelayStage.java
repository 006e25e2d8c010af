/*
 * Configures the parent integrity-check stage for relay mode, expecting replies as command 0x0d01
 * with type 0x5d and relaying command 0x5d under relay id 0x1C01.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.forSingle.CheckIntegrityStorageStage;

public class CheckIntegrityStorageRelayStage extends CheckIntegrityStorageStage {

    public CheckIntegrityStorageRelayStage(FotaManager manager) {
        super(manager);
        this.stageName = "04_CheckIntegrityStorageRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x1C01;
        this.relayCmd = 0x5d;
        this.relayMode = true;
    }

    @Override
    protected void onCmdSent(RacePacket cmd) {
        // Rebuilds the sent packet with createPacketCmd, then queues it and records it under
        // stageName.
        RacePacket newCmd = createPacketCmd(cmd);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
    }
}
