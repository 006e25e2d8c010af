/*
 * Turns auto play/pause on or off: NV write of key 0xF2F0 with one byte; notifyAutoPause hears the
 * value now set, or 0xFF when the write failed.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;

import command.NvKeyWriteCommand;

public class SetBooleanStage extends BaseStage {
    private final byte value;

    public SetBooleanStage(MmiDevice device, boolean on) {
        super(device);
        value = (byte) (on ? 1 : 0);
        expectedId = 0x0A01;
    }

    @Override
    public void buildPacket() {
        sendPacket(new NvKeyWriteCommand(0xF2F0, new byte[]{value}));
    }

    @Override
    public void handleResponse(int cmdId, byte[] resp, byte status, int packetType) {
        packetMap.get(stageName).setStatus(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
        listener.notifyAutoPause(status == 0 ? value : (byte) 0xFF);
    }
}
