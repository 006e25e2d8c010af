/*
 * Reads NV key 58432 with the NV read command (0x0A00, the base's default) as one of the A2DP setting
 * reads that MmiManager.queueInitStages runs. A reply whose length field (bytes 2-3) is at least
 * 25 is parsed into the shared A2dpLatencyConfig.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.MmiManager;
import com.lorvevel.libmmi.model.A2dpLatencyConfig;

public class GetA2dpSinkLatencyStage extends MmiStage {
    public GetA2dpSinkLatencyStage(MmiManager manager) {
        super(manager);
        tag = "MmiStageGetNV_A2dpSinkLatency";
    }

    @Override
    public void sendRequest() {
        sendPacket(createPacket(new byte[]{(byte) (58432 & 0xFF), (byte) (58432 >> 8)}));
    }

    @Override
    public void onResponse(int raceId, byte[] data, byte status, int raceType) {
        int length = (data[2] & 0xFF) | (data[3] & 0xFF) << 8;
        boolean parsed = length >= 25 && A2dpLatencyConfig.getInstance().parseLatency(data);
        success = parsed;
        resultCode = parsed ? 0 : -1;
        if (parsed) {
            listenerManager.notifyLatencyConfig(AgentPartnerEnum.AGENT.getId(), A2dpLatencyConfig.getInstance());
        }
        packetMap.get(tag).setPacketStatus(parsed ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }
}
