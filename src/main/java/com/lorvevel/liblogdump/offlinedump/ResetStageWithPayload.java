/*
 * Queues one unencrypted command, 0x1101, that carries a fixed two-byte payload. The packet is
 * stored under the key "StageReset", the same key ResetStage uses.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

public class ResetStageWithPayload extends BaseDumpStage {
    public ResetStageWithPayload(DumpManager params) {
        super(params);

        simpleName = "StageReset";
        cmdId = (short) 0x1101;
        respType = 0x5c;
        encrypted = false;
    }

    @Override
    public void prepare() {
        // making reset payload
        byte[] payload = {0x19, 0x00};

        // The packet type is respType, 0x5c, and the payload bytes are sent exactly as written.
        RacePacket pkt = new RacePacket(respType, cmdId, payload);
        cmdQueue.offer(pkt);
        cmdPackets.put(simpleName, pkt);
    }
}
