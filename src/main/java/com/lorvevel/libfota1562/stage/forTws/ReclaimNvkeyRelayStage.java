/*
 * Relay version of NV key reclaim for a given partition, relaying command 0x5b with relay id
 * 0x0A03; replies are still matched as command 0x0d01 with type 0x5d.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.forSingle.ReclaimNvkeyStage;

public class ReclaimNvkeyRelayStage extends ReclaimNvkeyStage {

    public ReclaimNvkeyRelayStage(FotaManager manager, short partition) {
        super(manager, partition);
        this.stageName = "ReclaimNvkeyRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x0A03;
        this.relayCmd = 0x5b;
        this.relayMode = true;
    }

    @Override
    protected void onCmdSent(RacePacket cmd) {
        // The rebuilt packet is queued and kept under stageName.
        RacePacket newCmd = createPacketCmd(cmd);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
    }
}
