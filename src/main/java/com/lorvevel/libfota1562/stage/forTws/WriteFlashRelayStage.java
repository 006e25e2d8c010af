/*
 * Partner-directed flash write that extends the single-device program stage, relaying command 0x5b
 * with relay id 0x0402 while expecting 0x0d01 replies of type 0x5d.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.forSingle.SingleProgramStage;

public class WriteFlashRelayStage extends SingleProgramStage {

    public WriteFlashRelayStage(FotaManager manager) {
        super(manager);
        this.stageName = "22_WriteFlashRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x0402;
        this.relayCmd = 0x5b;
        this.relayMode = true;
        this.partnerId = AgentPartnerEnum.PARTNER.getId();
        this.stageEnum = FotaStageEnum.TwsWriteFlash;
    }

    @Override
    protected void onCmdError(RacePacket cmd, String stageName) {
        RacePacket newCmd = createPacketCmd(cmd);
        newCmd.setQueryKey(stageName);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
        // Each error requeue counts against the partner's slot, since the constructor set
        // partnerId to the PARTNER id.
        retryCounts[partnerId]++;
    }
}
