/*
 * Reads one NV record and stores in the NvModel singleton whether its flag byte is 1. sendRequest
 * builds the request from nvIndex through createPacket and records it under stageName. onResponse
 * reads the reported length from bytes 2 and 3 and, when it is at least 5, takes byte 8 as the
 * flag.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.MmiManager;
import com.lorvevel.libmmi.model.A2dpLatencyConfig;
import util.ByteUtils;

public class GetNv3MEnabledStage extends MmiStage {
    /**
     * Cast to short when sent; 62182 (0xF2E6) exceeds the short range, so the cast keeps the same
     * 16 bits as a negative value.
     */
    protected int nvIndex = 62182;

    protected AgentPartnerEnum agentPartner;

    public GetNv3MEnabledStage(MmiManager manager) {
        super(manager);
        stageName = "MmiStageGetNV_3MEnabled";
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
        // Any byte other than 1 counts as disabled. A length under 5 leaves the model unchanged,
        // marks the packet NotSend and sets resultCode to -1 without finishing.
        if (nvLength >= 5) {
            boolean is3mEnabled = packet[8] == 1;
            A2dpLatencyConfig.getInstance().setThreeMEnabled(is3mEnabled);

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
