/*
 * Reloads an NV record on the partner side: wrapRelay wraps the inner 0x0A09 request with the
 * nvIndex payload in a 0x0D01 packet. relay set to true makes the inherited handler report the
 * partner id.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi158x.MmiManager;
import util.ByteUtils;

public class ReloadNvRelayStage extends ReloadNvStage {

    public ReloadNvRelayStage(MmiManager manager, short nvIndex) {
        super(manager, nvIndex);
        // A distinct stageName keeps this packet's sentPackets entry separate from the base
        // stage's.
        stageName = "MmiStageReloadNvRelay";
        this.nvIndex = nvIndex;
        this.cmdId = 0x0D01;
        cmdSubId = 0x5D;
        relayCmdId = 0x0A09;
        relaySubId = 0x5B;
        relay = true;
    }

    @Override
    public void sendRequest() {
        byte[] data = ByteUtils.shortToBytes(nvIndex);
        RacePacket packet = this.wrapRelay(new RacePacket((byte) 0x5A, relayCmdId, data));
        sendQueue.offer(packet);

        sentPackets.put(stageName, packet);
    }
}
