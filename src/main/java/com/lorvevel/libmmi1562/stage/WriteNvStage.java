/*
 * Writes a block to an NV key (0x0A01: key LE, then the data); the reply status decides success.
 * priority is kept for the queue's callers.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;

import command.NvKeyWriteCommand;

public class WriteNvStage extends BaseStage {
    protected final int nvKey;
    protected final byte[] data;
    protected final int priority;

    public WriteNvStage(MmiDevice device, int nvKey, byte[] data, int priority) {
        super(device);
        this.nvKey = nvKey;
        this.data = data;
        this.priority = priority;
        expectedId = 0x0A01;
    }

    @Override
    public void buildPacket() {
        RacePacket packet = new NvKeyWriteCommand(nvKey, data);
        sendPacket(relay ? wrapRelay(packet) : packet);
    }
}
