/*
 * Reads the NV record at nvIndex and stores in the NvModel singleton whether its flag byte at
 * offset 8 equals 1. The reported length comes from bytes 2 and 3 and must be at least 5 for the
 * flag to be read. The request is built by createPacket and kept under stageName so the response
 * can update its status.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.MmiManager;
import com.lorvevel.libmmi.model.A2dpLatencyConfig;
import util.ByteUtils;

public class GetNvAacEnabledStage extends MmiStage {
    /**
     * 61956 (0xF204) does not fit a signed short, so the cast in sendRequest keeps its low 16
     * bits.
     */
    protected int nvIndex = 61956;

    protected AgentPartnerEnum agentPartner;

    public GetNvAacEnabledStage(MmiManager manager) {
        super(manager);
        stageName = "MmiStageGetNV_AACEnabled";
        agentPartner = AgentPartnerEnum.AGENT;
    }

    @Override
    public void sendRequest() {
        byte[] addr = ByteUtils.shortToBytes((short)nvIndex);
        RacePacket packet = this.createPacket(addr);
        sendQueue.offer(packet);

        sentPackets.put(stageName, packet);
    }

    @Override
    public void onResponse(int cmdId, byte[] packet, byte status, int result) {
        short nvLength = ByteUtils.bytesToShort(packet[3], packet[2]);
        logger.d(stageName, "resp length: " + nvLength);

        RacePacket racePacket = sentPackets.get(stageName);
        // A shorter length changes nothing in NvModel: the packet is marked NotSend and resultCode
        // becomes -1 while finished stays false.
        if (nvLength >= 5) {
            boolean isAacEnabled = packet[8] == 1;
            A2dpLatencyConfig.getInstance().setAacEnabled(isAacEnabled);

            finished = true;
            resultCode = 0;
            racePacket.setPacketStatus(PacketStatusEnum.Success);
        } else {
            finished = false;
            resultCode = -1;
            racePacket.setPacketStatus(PacketStatusEnum.NotSend);
        }
    }
}
