/*
 * Reads the pass-through gain (module 7) with command 0x0901. A matching reply counts only when
 * its status byte resp[8] is 0 and it echoes module 7; the gain at bytes 9 and 10 is then
 * reported to the listener.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;

import util.ByteUtils;

public class GetPassThruGainStage extends BaseStage {

    final short moduleId = 7;

    public GetPassThruGainStage(MmiDevice device) {
        super(device);
        this.expectedId = 0x0901;
        this.packetType = 0x5b;
    }

    @Override
    public void buildPacket() {
        RacePacket rp = new RacePacket((byte) 0x5a, expectedId, ByteUtils.toBytes(moduleId));
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }

    @Override
    public void handleResponse(int rspId, byte[] resp, byte status, int packetType) {
        if (resp.length < 11 || ByteUtils.toShort(resp[7], resp[6]) != moduleId) {
            return;
        }
        if (resp[8] != 0) {
            packetMap.get(stageName).setStatus(PacketStatusEnum.NotSend);
            return;
        }
        this.done = true;
        this.status = 0;
        packetMap.get(stageName).setStatus(PacketStatusEnum.Success);
        listener.notifyGetPassThruGain(ByteUtils.toShort(resp[10], resp[9]));
    }
}
