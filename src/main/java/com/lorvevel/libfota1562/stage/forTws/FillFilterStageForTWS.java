/*
 * The partner's partition-info query for the given filters, relayed.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.forSingle.*;

import partner.PartnerEntry;
import partner.PartnerListPacket;

/**
 * Sends the PartitionInfoStage request for the given partition filters through createPacketCmd and
 * waits for 0x0d01, with relayId 0x1C00. Its relayCmd is 0x5d, where several relay stages here use
 * 0x5b.
 */
public class FillFilterStageForTWS extends PartitionInfoStage {

    /**
     * partitions go to PartitionInfoStage unchanged; only the identifiers and relay fields are
     * replaced afterwards.
     */
    public FillFilterStageForTWS(FotaManager manager, PartitionEntry[] partitions) {
        super(manager, partitions);
        this.stageName = "20_QueryPartitionInfoRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x1C00;
        this.relayCmd = 0x5d;
        this.relayMode = true;
    }

    @Override
    protected void onCmdSent(RacePacket cmd) {
        // The result of createPacketCmd, not the parent's packet, is queued and registered under
        // stageName.
        RacePacket newCmd = createPacketCmd(cmd);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
    }
}
