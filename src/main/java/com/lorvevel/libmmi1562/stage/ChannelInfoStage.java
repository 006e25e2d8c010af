/*
 * Reads the voice-assistant channel setting (NV key 0xF2EA, up to 100 bytes) and reports its
 * value, or -1 when the key holds none, to notifyGetVaIndex for the agent (the partner through the
 * relay subclass).
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;

public class ChannelInfoStage extends BaseStage {
    public ChannelInfoStage(MmiDevice device) {
        super(device);
    }

    @Override
    public void buildPacket() {
        sendPacket(createPacket(new byte[]{(byte) 0xEA, (byte) 0xF2, 100, 0}));
    }

    @Override
    public void handleResponse(int cmdId, byte[] resp, byte status, int packetType) {
        int length = resp.length >= 8 ? (resp[6] & 0xFF) | (resp[7] & 0xFF) << 8 : 0;
        byte value = length >= 1 && resp.length > 8 ? resp[8] : (byte) -1;
        listener.notifyGetVaIndex((relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), length >= 1, value);
        packetMap.get(stageName).setStatus(PacketStatusEnum.Success);
        done = true;
        this.status = 0;
    }
}
