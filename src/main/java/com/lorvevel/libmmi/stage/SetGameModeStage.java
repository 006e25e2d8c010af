/*
 * Switches a mode on or off with one request and reports the resulting switch state. The
 * constructor fixes the command id and the wanted state. buildRequest queues one packet and stores
 * it under tag, and onResponse fetches that stored packet again to mark it successful.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import java.io.ByteArrayOutputStream;

public class SetGameModeStage extends MmiStage{
    boolean enable;
    public SetGameModeStage(MmiManager mmiManager, boolean isEnable) {
        super(mmiManager);
        raceCommandId = 0x1101;
        expectedCode = (byte) 0x5B;
        enable = isEnable;
    }

    @Override
    public void sendRequest() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The payload is two bytes: the switch byte for the wanted state, then a zero.
        if(enable) {
            outputStream.write((byte) 0xA4);//switch on
        }
        else
        {
            outputStream.write((byte) 0xA5);//switch off
        }
        outputStream.write(0);
        byte[] req = outputStream.toByteArray();
        RacePacket packet = new RacePacket((byte) 0x5A, raceCommandId, req);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public void onResponse(int i, byte[] bytes, byte b, int length) {
        byte resStatus = bytes[6];
        logger.d(tag, "MmiStageSetGameMode resp status: " + b);
        RacePacket req = packetMap.get(tag);

        // The status is byte 6 of the response. Zero reports the requested state and marks the
        // stored request successful. Any other value reports the opposite state and leaves the
        // request status unchanged.
        switch (resStatus) {
            case 0x00://Switch on or switch off successfully
                listenerManager.notifySwitchChanged(enable);
                req.setPacketStatus(PacketStatusEnum.Success);
                break;
            default:
                listenerManager.notifySwitchChanged(!enable);
        }
    }
}
