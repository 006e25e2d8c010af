/*
 * The partner's packet-length query, relayed.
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
 * Sends QueryPartitionStageForSingle's count-prefixed file-index payload through createPacketCmd
 * and waits for 0x0d01, with relayId 0x1C11. The inherited handleResponse still calls
 * setPartitionLength, the same setter the single stage uses.
 */
public class QueryPartitionStageForTWS extends QueryPartitionStageForSingle {

    /**
     * fileIndex goes to the parent, and the relay fields are set after it.
     */
    public QueryPartitionStageForTWS(FotaManager manager, byte[] fileIndex) {
        super(manager, fileIndex);
        this.stageName = "20_QueryPartitionRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x1C11;
        this.relayCmd = 0x5b;
        this.relayMode = true;
    }

    @Override
    protected void onCmdSent(RacePacket cmd) {
        // Only the packet returned by createPacketCmd is queued and kept under stageName.
        RacePacket newCmd = createPacketCmd(cmd);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
    }
}
