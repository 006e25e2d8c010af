/*
 * Reads NV key 6199 with the NV read command (0x0A00, the base's default) as one of the A2DP setting
 * reads that MmiManager.queueInitStages runs. A reply whose length field (bytes 2-3) is at least
 * 9 is parsed into the shared A2dpLatencyConfig.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;
import com.lorvevel.libmmi.model.A2dpLatencyConfig;

public class GetAacSettingsStage extends MmiStage {
    public GetAacSettingsStage(MmiManager manager) {
        super(manager);
        tag = "MmiStageGetNV_AACSettings";
    }

    @Override
    public void sendRequest() {
        sendPacket(createPacket(new byte[]{(byte) (6199 & 0xFF), (byte) (6199 >> 8)}));
    }

    @Override
    public void onResponse(int raceId, byte[] data, byte status, int raceType) {
        int length = (data[2] & 0xFF) | (data[3] & 0xFF) << 8;
        boolean parsed = length >= 9 && A2dpLatencyConfig.getInstance().parseAacSettings(data);
        success = parsed;
        resultCode = parsed ? 0 : -1;
        packetMap.get(tag).setPacketStatus(parsed ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }
}
