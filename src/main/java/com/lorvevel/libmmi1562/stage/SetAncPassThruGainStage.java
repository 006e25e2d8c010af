/*
 * Sends command 0x0e06 with a five-byte payload: module id 0x00 0x0f, the gain, and an enable flag
 * of 1. It checks that the reply echoes that module and passes the gain read back from it to the
 * listener.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;

import util.ByteUtils;

public class SetAncPassThruGainStage extends BaseStage {

    short gain;

    private byte enable = 0x01;

    public SetAncPassThruGainStage(MmiDevice device, short gain) {
        super(device);
        this.gain = gain;
        this.expectedId = 0x0e06;
        this.packetType = 0x5b;
    }

    @Override
    public void buildPacket() {
        byte[] payload = new byte[5];

        // module ID bytes
        payload[0] = (byte)0x00;
        payload[1] = (byte)0x0f;

        // gain and pass through enable
        byte[] gainBytes = ByteUtils.toBytes(this.gain);
        // Gain fills payload bytes 2 and 3 in the order ByteUtils.toBytes returns them.
        System.arraycopy(gainBytes, 0, payload, 2, 2);
        payload[4] = this.enable;

        RacePacket rp = new RacePacket((byte) 0x5a, expectedId, payload);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }

    @Override
    public void handleResponse(int rspId, byte[] resp, byte status, int packetType) {
        logger.d(stageName, "MmiStageSetAncPassThruGain resp packet: " + ByteUtils.toHexString(resp));
        RacePacket rp = packetMap.get(stageName);

        // A wrong id, or bytes 6 and 7 other than 0x00 and 0x0f, fails the stage with status -1.
        if (rspId != expectedId || resp[6] != 0x00 || resp[7] != 0x0f) {
            this.done = false;
            this.status = -1;
            rp.setStatus(PacketStatusEnum.NotSend);
            return;
        }

        short gain = ByteUtils.toShort(resp[9], resp[8]);
        listener.notifySetAncPassThruGain(gain);

        // The gain has already been reported at this point; only the packet status depends on the
        // status byte.
        rp.setStatus(status == 0x00 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }
}
