/*
 * Relayed erase-status query for the partner, configured with relay id 0x0433, command 0x5d and
 * stage FotaStageEnum.TwsGetEraseStatus. After each send it also marks the shared fotaData as
 * belonging to the partner, so that object names the partner as the current side from then on.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.forSingle.GetEraseStatusStage;

import java.io.InputStream;

public class GetEraseStatusRelayStage extends GetEraseStatusStage {

    public GetEraseStatusRelayStage(FotaManager manager) {
        super(manager);
        this.stageName = "23_GetEraseStatusRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x0433;
        this.relayCmd = 0x5d;
        this.relayMode = true;
        this.partnerId = AgentPartnerEnum.PARTNER.getId();
        this.stageEnum = FotaStageEnum.TwsGetEraseStatus;
    }

    /**
     * Same setup as the first constructor, but also stores dataStream in the inherited field.
     */
    public GetEraseStatusRelayStage(FotaManager manager, InputStream dataStream) {
        super(manager);
        this.stageName = "23_GetEraseStatusRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x0433;
        this.relayCmd = 0x5d;
        this.relayMode = true;
        this.dataStream = dataStream;
        this.partnerId = AgentPartnerEnum.PARTNER.getId();
        this.stageEnum = FotaStageEnum.TwsGetEraseStatus;
    }

    @Override
    protected void onCmdSent(RacePacket cmd) {
        RacePacket newCmd = createPacketCmd(cmd);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
        // Set after queueing on every send, and never reset here.
        fotaData.agentPartner = AgentPartnerEnum.PARTNER;
    }
}
