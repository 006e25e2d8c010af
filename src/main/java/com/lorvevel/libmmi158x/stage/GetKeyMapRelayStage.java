/*
 * Reads the same key-action setting from the partner side by wrapping the inner 0x0A00 request in
 * a 0x0D01 relay packet. Response handling is inherited, and relay set to true makes it report the
 * partner id and invert side numbering.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi158x.MmiManager;
import util.ByteUtils;

public class GetKeyMapRelayStage extends GetKeyMapStage {

    public GetKeyMapRelayStage(MmiManager manager) {
        super(manager);
        this.cmdId = 0x0D01;
        this.cmdSubId = 0x5D;
        relayCmdId = 0x0A00;
        relaySubId = 0x5B;
        this.relay = true;
    }

    @Override
    public void sendRequest() {
        byte[] addr = ByteUtils.shortToBytes((short) 0xF2D6);
        byte[] len = ByteUtils.shortToBytes((short) 0x0064);
        byte[] data = new byte[]{
                addr[0], addr[1],
                len[0], len[1]
        };
        // Same address and length payload as the base request; wrapRelay encloses the inner packet
        // that carries relayCmdId.
        RacePacket packet = this.wrapRelay(new RacePacket((byte)0x5A, relayCmdId, data));
        sendQueue.offer(packet);

        sentPackets.put(stageName, packet);
    }
}
