/*
 * Sets the audio path and reports the path the device confirms. send builds a three-byte payload
 * of the short 10 followed by pathId and keeps those two bytes in expectedBytes. onResponse
 * accepts only a reply with the same command id that echoes those bytes at indices 6 and 7, then
 * reads the path from byte 8.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import java.util.Arrays;

import util.ByteUtils;

public class AudioPathStage extends MmiStage
{
    public AudioPathStage(MmiManager manager, byte path)
    {
        super(manager);

        this.pathId = path;

        this.raceCommandId = 2304;
        this.expectedCode = 0x5b;

    }

    @Override
    public void sendRequest() {
        // expectedBytes is filled only here, so onResponse must not run before send.
        expectedBytes = ByteUtils.shortToBytes((short) 10);
        byte[] payload = new byte[3];
        System.arraycopy(expectedBytes, 0, payload, 0, 2);
        payload[2] = pathId;

        RacePacket p = new RacePacket((byte) 90, raceCommandId, payload);

        packetQueue.offer(p);
        packetMap.put(tag, p);
    }

    @Override
    public void onResponse(int cmdId, byte[] bytes, byte status, int notificationReason) {

        logger.d(tag, "MmiStageSetAudioPath resp packet: " + ByteUtils.bytesToHex(bytes));

        int respCmdId = cmdId;
        if (respCmdId != raceCommandId) return;

        byte[] data = Arrays.copyOfRange(bytes, 6, 8);

        if (data[0] != expectedBytes[0] || data[1] != expectedBytes[1]) return;

        byte path = bytes[8];
        listenerManager.notifyEvent(path);
        packetMap.get(tag).setPacketStatus(PacketStatusEnum.Success);
    }


    byte[] expectedBytes;
    byte pathId;
}
