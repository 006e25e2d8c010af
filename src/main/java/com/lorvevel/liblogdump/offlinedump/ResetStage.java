/*
 * Queues one unencrypted command, 0x1C05, with no payload and no response handling of its own,
 * keyed by simpleName.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

public class ResetStage extends BaseDumpStage {
    public ResetStage(DumpManager params) {
        super(params);

        simpleName = "StageReset";
        cmdId = (short) 0x1C05;
        respType = 0x5c;
        encrypted = false;
    }

    @Override
    public void prepare() {
        // The packet type passed here is respType, 0x5c, rather than the 0x5A used by the query
        // stages.
        RacePacket pkt = new RacePacket(respType, cmdId);
        cmdQueue.offer(pkt);
        cmdPackets.put(simpleName, pkt);
    }
}
