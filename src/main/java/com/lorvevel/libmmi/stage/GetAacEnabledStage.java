/*
 * Reads NV key 0xF204 with the NV read command (0x0A00, the base's default) as one of the A2DP setting
 * reads that MmiManager.queueInitStages runs. A reply whose length field (bytes 2-3) is at least
 * 5 sets aacEnabled of the shared A2dpLatencyConfig from its flag byte 8.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;
import com.lorvevel.libmmi.model.A2dpLatencyConfig;

public class GetAacEnabledStage extends MmiStage {
    public GetAacEnabledStage(MmiManager manager) {
        super(manager);
        tag = "MmiStageGetNV_AACEnabled";
    }

    @Override
    public void sendRequest() {
        sendPacket(createPacket(new byte[]{(byte) (0xF204 & 0xFF), (byte) (0xF204 >> 8)}));
    }

    @Override
    public void onResponse(int raceId, byte[] data, byte status, int raceType) {
        int length = (data[2] & 0xFF) | (data[3] & 0xFF) << 8;
        boolean parsed = length >= 5;
        if (parsed) {
            A2dpLatencyConfig.getInstance().setAacEnabled(data[8] == 1);
        }
        success = parsed;
        resultCode = parsed ? 0 : -1;
        packetMap.get(tag).setPacketStatus(parsed ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }
}
