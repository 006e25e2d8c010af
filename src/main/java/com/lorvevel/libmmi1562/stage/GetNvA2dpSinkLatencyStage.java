/*
 * Requests NV parameter 0xE004 the same way as GetNvA2dpParamStage and parses the reply into the
 * MmiStatusData singleton. On success it also queues that singleton to the device under the target
 * id, which is the agent here.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;
import com.lorvevel.libmmi1562.model.MmiStatusData;

import util.ByteUtils;

public class GetNvA2dpSinkLatencyStage extends BaseStage {

    protected int nvParamId = 0xE004;
    protected AgentPartnerEnum target = AgentPartnerEnum.AGENT;

    public GetNvA2dpSinkLatencyStage(MmiDevice mmiDevice) {
        super(mmiDevice);
        stageName = "MmiStageGetNV_A2dpSinkLatency";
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
        short length = ByteUtils.bytesToShort(payload[3], payload[2]);
        logger.d(stageName, "resp length: " + length);
        RacePacket packet = packetMap.get(stageName);
        PacketStatusEnum pse;
        // Replies whose length, read from bytes 2 and 3, is under 13 are marked NotSend without
        // parsing.
        if (length < 13) {
            done = false;
            this.status = -1;
            pse = PacketStatusEnum.NotSend;
        } else {
            if (MmiStatusData.getInstance().parseSinkLatency(payload)) {
                done = true;
                this.status = 0;
                pse = PacketStatusEnum.Success;
                // The status is set here because the success path returns early, before the shared
                // setStatus at the end.
                packet.setStatus(pse);
                listener.notifyStatus(target.getId(), MmiStatusData.getInstance());
                return;
            } else {
                // A reply that is long enough but rejected by parseSinkLatency is marked Error,
                // and nothing is queued.
                done = false;
                this.status = -1;
                pse = PacketStatusEnum.Error;
            }
        }

        packet.setStatus(pse);
    }
}
