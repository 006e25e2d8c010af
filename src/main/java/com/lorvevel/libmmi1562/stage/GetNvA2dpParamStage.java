/*
 * Requests NV parameter 0xF2D5 through ByteUtils.buildNvParamRequest and createPacket. On reply it
 * hands the whole payload to the MmiStatusData singleton for A2DP parameter parsing. The packet
 * status then records success, a parse failure or a reply that is too short.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;
import com.lorvevel.libmmi1562.model.MmiStatusData;

import util.ByteUtils;

public class GetNvA2dpParamStage extends BaseStage {

    protected int nvParamId = 0xF2D5;
    protected AgentPartnerEnum target = AgentPartnerEnum.AGENT;

    public GetNvA2dpParamStage(MmiDevice mmiDevice) {
        super(mmiDevice);
        stageName = "MmiStageGetNV_A2dpParam";
    }

    @Override
    public void buildPacket() {
        byte[] payload =
                ByteUtils.buildNvParamRequest((short) nvParamId);
        RacePacket packet = createPacket(payload);
        sendQueue.offer(packet);
        packetMap.put(stageName, packet);
    }

    @Override
    public void handleResponse(int packetType, byte[] payload, byte status, int vendor) {
        // The length is built from payload bytes 2 and 3, with byte 3 passed first to
        // bytesToShort.
        short length = ByteUtils.bytesToShort(payload[3], payload[2]);
        logger.d(stageName, "resp length: " + length);
        RacePacket packet = packetMap.get(stageName);
        PacketStatusEnum pse;
        // Below 83 the reply is treated as incomplete and marked NotSend without parsing. A long
        // enough reply that fails to parse is marked Error instead, and success queues nothing to
        // the device.
        if (length < 83) {
            done = false;
            this.status = -1;
            pse = PacketStatusEnum.NotSend;
        } else {
            if (MmiStatusData.getInstance().parseA2dpParam(payload)) {
                done = true;
                this.status = 0;
                pse = PacketStatusEnum.Success;
            } else {
                done = false;
                this.status = -1;
                pse = PacketStatusEnum.Error;
            }
        }
        packet.setStatus(pse);
    }
}
