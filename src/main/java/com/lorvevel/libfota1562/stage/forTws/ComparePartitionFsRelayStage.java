/*
 * Relayed file-system partition comparison that shares relay id 0x0431 and command 0x5d with the
 * plain comparison relay stage. Each sent packet is rebuilt, queued and stored under stageName.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.forSingle.ComparePartitionFsStage;

import java.io.File;

public class ComparePartitionFsRelayStage extends ComparePartitionFsStage {

    public ComparePartitionFsRelayStage(FotaManager manager) {
        super(manager);
        this.stageName = "25_ComparePartitionFSRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x0431;
        this.relayCmd = 0x5d;
        this.relayMode = true;
    }

    /**
     * Identical configuration, plus the file assigned to the inherited file field; the other
     * constructor leaves that field as the parent set it.
     */
    public ComparePartitionFsRelayStage(FotaManager manager, File file) {
        super(manager);
        this.stageName = "25_ComparePartitionFSRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x0431;
        this.relayCmd = 0x5d;
        this.relayMode = true;
        this.file = file;
    }

    @Override
    protected void onCmdSent(RacePacket cmd) {
        RacePacket newCmd = createPacketCmd(cmd);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
    }
}
