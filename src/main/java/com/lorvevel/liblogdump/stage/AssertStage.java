/*
 * Single-packet stage that sends command 7687 with no payload under the key StageAssert and
 * ignores the response content, so success rests only on the base status check.
 */
package com.lorvevel.liblogdump.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;

public class AssertStage extends BaseDumpStage {

    String stageKey = "StageAssert";

    public AssertStage(DumpManager controller) {
        super(controller);
        cmdId = 7687;
        respType = 92;
    }

    @Override
    public void prepare() {
        RacePacket packet = new RacePacket((byte) 92, cmdId);
        cmdQueue.offer(packet);
        cmdPackets.put(stageKey, packet);
    }

    @Override
    public void onResponse(int cmdId, byte[] packet, byte status, int respType) {
    }
}
