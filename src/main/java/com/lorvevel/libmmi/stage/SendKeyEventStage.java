/*
 * Sends a key event built from two bytes supplied by the caller and reports whether the device
 * accepted it. send writes the two bytes in swapped order. onResponse takes the key status from
 * the reply body rather than from the frame status.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import java.io.ByteArrayOutputStream;

public class SendKeyEventStage extends MmiStage
{
    /**
     * Must hold at least two bytes. send reads index 1 and then index 0, so {0x01, 0x02} becomes
     * the payload {0x02, 0x01}.
     */
    byte[] keyBytes;
    public SendKeyEventStage(MmiManager manager, byte[] keyBytes) {
        super(manager);
        setData(keyBytes);
    }
    public SendKeyEventStage(MmiManager manager, byte[] keyBytes, int priority) {
        super(manager);
        setData(keyBytes);
        this.priority = priority;
    }

    @Override
    public void sendRequest()
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write(keyBytes[1]);
        buf.write(keyBytes[0]);
        byte[] action = buf.toByteArray();
        RacePacket p = new RacePacket((byte) 90, raceCommandId, action);
        sendPacket(p);
    }

    @Override
    public void onResponse(int cmdId, byte[] bytes, byte status, int notificationReason)
    {
        // Success depends on byte 6 of the reply; status is only logged.
        byte keyStatus = bytes[6];
        logger.d(tag, "MmiStageSendKeyEvent resp status: " + status);
        packetMap.get(tag).setPacketStatus(keyStatus == 0 ? PacketStatusEnum.Success:PacketStatusEnum.NotSend);
    }

    @Override
    protected void sendPacket(RacePacket p)
    {
        packetQueue.offer(p);
        packetMap.put(tag, p);
    }
    void setData(byte[] keyBytes) {
        this.keyBytes = keyBytes;
        raceCommandId =  4353;
        expectedCode = 0x5b;
        ackOnly = true;
    }
}
