/*
 * Writes a whole NV key. send wraps keyIndex and keyData in an NvKeyWriteCommand, queues it
 * through sendPacket and raises the manager timeout to 5000 ms while the write runs. onResponse
 * records success from the status byte and sets the timeout back to 1000 ms. sendPacket is the
 * hook that the relay subclass overrides.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import command.NvKeyWriteCommand;

public class NvKeyWriteStage extends MmiStage {
    public NvKeyWriteStage(MmiManager manager, int keyIndex, byte[] keyData) {
        super(manager);
        setKey(keyIndex, keyData);
    }

    public NvKeyWriteStage(MmiManager manager, int keyIndex, byte[] keyData, int priority) {
        super(manager);
        setKey(keyIndex, keyData);
        this.priority = priority;
    }

    @Override
    public void sendRequest() {
        sendPacket(new NvKeyWriteCommand(keyIndex, keyData));
        manager.setTimeoutMs(5000);
    }

    @Override
    public void onResponse(int cmdId, byte[] bytes, byte status, int notificationReason) {
        logger.d(tag, "RACE_NVKEY_WRITEFULLKEY resp status: " + status);
        packetMap.get(tag).setPacketStatus(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
        this.manager.setTimeoutMs(1000);
    }

    @Override
    protected void sendPacket(RacePacket p) {
        packetQueue.offer(p);
        packetMap.put(tag, p);
    }

    void setKey(int keyIndex, byte[] keyData) {
        this.raceCommandId = 2561;
        this.expectedCode = 0x5b;

        this.keyIndex = keyIndex;
        this.keyData = keyData;
        // setKey also fixes the command ids and marks the stage as waiting for a reply. The
        // constructors call it before priority is set.
        ackOnly = true;
    }

    private int keyIndex;
    private byte[] keyData;
}
