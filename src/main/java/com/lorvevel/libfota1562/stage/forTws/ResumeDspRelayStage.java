/*
 * Configures the parent ResumeDspStage for relaying: relay id 0x0E02 carries command 0x5b, while
 * replies are expected as 0x0d01 of type 0x5d.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.forSingle.ResumeDspStage;

public class ResumeDspRelayStage extends ResumeDspStage {

    public ResumeDspRelayStage(FotaManager manager) {
        super(manager);
        this.stageName = "ResumeDspRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x0E02;
        this.relayCmd = 0x5b;
        this.relayMode = true;
    }

    @Override
    protected void onCmdSent(RacePacket cmd) {
        // Each send is rebuilt, queued and recorded under stageName.
        RacePacket newCmd = createPacketCmd(cmd);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
    }
}
