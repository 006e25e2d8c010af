/*
 * Sends command 0x0901 with module id 0 as a two-byte payload. The stage completes only when the
 * reply carries command 0x0901, has at least 10 bytes, has a zero at offset 8 and echoes id 0. The
 * byte at offset 9 is then stored in PeqStore as the module status; any other reply is ignored and
 * nothing is retried here.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;

import util.ByteUtils;

public class ModuleIdStage extends PeqStageBase {

    final short moduleId = 0x00;

    public ModuleIdStage(LorvevelPeqMgr mgr) {
        super(mgr);
        tag = "";
        cmdId = 0x0901;
        responseId = 0x5b;
    }

    @Override
    protected RacePacket buildPacket() {

        RacePacket packet = new RacePacket((byte)0x5a, (int)cmdId);

        byte[] payload = ByteUtils.shortToBytes(moduleId);

        packet.setPayload(new byte[] { payload[0], payload[1] });

        return packet;
    }

    @Override
    protected void handleResponse(int cmdId, byte[] packet, byte state, int packetLength) {
        logger.d(tag, "rx packet: " + ByteUtils.toHex(packet));

        if (cmdId != 0x0901) return;

        // This length check guards the reads at offsets 6 to 9 below.
        if (packet.length < 10) return;
        if (packet[8] != 0x00) return;
        short id = ByteUtils.bytesToShort(packet[7], packet[6]);

        logger.d(tag, "module id = " + id);

        if (id != moduleId) return;

        PeqStore.moduleStatus = packet[9];
        completed = true;
    }
}
