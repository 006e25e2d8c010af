/*
 * Sets the pass-through gain and reports the gain that the device sends back. send builds a
 * four-byte payload of 0, 0x0f and the two gain bytes. onResponse accepts only a reply that
 * matches the command id and echoes 0 and 0x0f at bytes 6 and 7, then reads the gain from bytes 8
 * and 9.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import util.ByteUtils;

public class AncPassThruGainStage extends MmiStage {
    public AncPassThruGainStage(MmiManager manager, short gain) {
        super(manager);

        this.gain = gain;

        this.raceCommandId = 3590;
        this.expectedCode = 0x5b;
    }

    @Override
    public void sendRequest() {
        final int cmd = (0x0f);
        final byte[] payload = new byte[4];
        payload[0] = (byte) 0;
        payload[1] = (byte)cmd;
        byte[] gainBytes = ByteUtils.shortToBytes(gain);
        System.arraycopy(gainBytes, 0, payload, 2, 2);
        RacePacket p = new RacePacket((byte) 90, raceCommandId, payload);

        packetQueue.offer(p);
        packetMap.put(tag, p);
    }

    @Override
    public void onResponse(int cmdId, byte[] bytes, byte status, int notificationReason) {
        logger.d(tag, "MmiStageSetAncPassThruGain resp packet: " + ByteUtils.bytesToHex(bytes));

        RacePacket p = packetMap.get(tag);
        // Any other reply marks the stage failed with resultCode -1 and the packet NotSend. A
        // matching reply still notifies the listener even when status is nonzero.
        if (cmdId == raceCommandId && bytes[6] == 0 && bytes[7] == 0x0f) {
            short gain = ByteUtils.bytesToShort(bytes[9], bytes[8]);
            listenerManager.notifyShortValue(gain);
            p.setPacketStatus(status == 0?PacketStatusEnum.Success  : PacketStatusEnum.NotSend);
        }
        else {
            this.success = false;
            resultCode = -1;
            p.setPacketStatus(PacketStatusEnum.NotSend);
        }
    }

    /**
     * Gain requested by the caller; onResponse uses a local variable of the same name for the
     * value read back.
     */
    short gain;
}
