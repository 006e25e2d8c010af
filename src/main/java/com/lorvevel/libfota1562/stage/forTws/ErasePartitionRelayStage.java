/*
 * Erase-partition stage aimed at the partner: it sets relay mode with relay id 0x0404, tags itself
 * as FotaStageEnum.TwsErasePartition and takes its partner id from AgentPartnerEnum. Only error
 * handling is overridden, so sending follows the parent stage.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.forSingle.ErasePartitionStage;

public class ErasePartitionRelayStage extends ErasePartitionStage {

    public ErasePartitionRelayStage(FotaManager manager) {
        super(manager);
        this.stageName = "21_EraseFlashPartitionRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x0404;
        this.relayCmd = 0x5d;
        this.relayMode = true;
        this.partnerId = AgentPartnerEnum.PARTNER.getId();
        this.stageEnum = FotaStageEnum.TwsErasePartition;
    }

    @Override
    protected void onCmdError(RacePacket cmd, String stageName) {
        // On error, rebuilds the packet, tags it with the failing stage's name as query key and
        // requeues it.
        RacePacket newCmd = createPacketCmd(cmd);
        newCmd.setQueryKey(stageName);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
    }
}
