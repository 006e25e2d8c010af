/*
 * Partition comparison run in relay mode with relay id 0x0431 and command 0x5d, expecting 0x0d01
 * replies of type 0x5d.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.forSingle.ComparePartitionStage;

public class ComparePartitionRelayStage extends ComparePartitionStage {

    public ComparePartitionRelayStage(FotaManager manager) {
        super(manager);
        this.stageName = "24_ComparePartitionRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x0431;
        this.relayCmd = 0x5d;
        this.relayMode = true;
    }

    @Override
    protected void onCmdError(RacePacket cmd, String stageName) {
        // On error, the rebuilt packet gets the stage name as query key before it is requeued and
        // stored.
        RacePacket newCmd = createPacketCmd(cmd);
        newCmd.setQueryKey(stageName);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
    }
}
