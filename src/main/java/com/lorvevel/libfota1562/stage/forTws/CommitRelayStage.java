/*
 * Runs the parent commit stage in relay mode: replies are matched as command 0x0d01 of type 0x5b,
 * and command 0x5b is relayed with relay id 0x1C02.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.forSingle.CommitStage;

public class CommitRelayStage extends CommitStage {

    public CommitRelayStage(FotaManager manager) {
        super(manager);
        this.stageName = "05_CommitRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5b;
        this.relayId = 0x1C02;
        this.relayCmd = 0x5b;
        this.relayMode = true;
    }

    @Override
    protected void onCmdSent(RacePacket cmd) {
        // Queues the rebuilt packet and keeps it under stageName.
        RacePacket newCmd = createPacketCmd(cmd);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
    }
}
