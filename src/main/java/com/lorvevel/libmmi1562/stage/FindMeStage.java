/*
 * Sends command 0x2c01 whose three-byte payload is the constructor's three arguments, in order. It
 * then records the device's status byte on the queued packet, which it finds in packetMap by
 * stageName.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;

import java.io.ByteArrayOutputStream;

public class FindMeStage extends BaseStage {

    private byte byte1, byte2, byte3;

    public FindMeStage(MmiDevice device, byte arg1, byte arg2, byte arg3) {
        super(device);
        this.expectedId = 0x2c01;
        this.packetType = 0x5b;
        this.byte1 = arg1;
        this.byte2 = arg2;
        this.byte3 = arg3;
    }

    @Override
    public void buildPacket() {
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so each byte goes out
        // unchanged; arguments 1, 0, 2 give the payload {1, 0, 2}.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(byte1);
        os.write(byte2);
        os.write(byte3);

        byte[] payload = os.toByteArray();
        RacePacket rp = new RacePacket((byte)0x5a, expectedId, payload);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }

    /**
     * parse response data
     * @param resp response data
     * @param status race data packet status
     */
    @Override
    public void handleResponse(int rspId, byte[] resp, byte status, int packetType) {
        logger.d(stageName, "RACE_FIND_ME resp status: " + status);
        RacePacket rp = packetMap.get(stageName);
        // Status 0 marks the packet Success and any other value marks it NotSend; the reply id is
        // not compared here.
        rp.setStatus(status == 0x00 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }
}
