/*
 * Reads the A2DP sink latency NV record and hands the raw response to
 * NvModel.parseA2dpSinkLatency. A response is parsed only when its reported length, from bytes 2
 * and 3, is at least 25. On a successful parse the stage finishes and the listener gets
 * agentPartner's id and the NvModel singleton.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.MmiManager;
import com.lorvevel.libmmi.model.A2dpLatencyConfig;
import util.ByteUtils;

public class GetNvA2dpSinkLatencyStage extends MmiStage {

    /**
     * Cast to short in sendRequest; 58432 (0xE440) is above the short range, so it is sent as the
     * same 16 bits.
     */
    protected int nvIndex = 58432;

    protected AgentPartnerEnum agentPartner;

    public GetNvA2dpSinkLatencyStage(MmiManager manager) {
        super(manager);
        stageName = "MmiStageGetNV_A2dpSinkLatency";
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
        // There are two failure states: too short a length marks the packet NotSend, and a parse
        // that returns false marks it Error. Both leave the stage unfinished with resultCode -1,
        // and only success reaches the listener.
        if (nvLength >= 25) {
            if (A2dpLatencyConfig.getInstance().parseLatency(packet)) {
                finished = true;
                resultCode = 0;
                racePacket.setPacketStatus(PacketStatusEnum.Success);
                listener.notifyLatencyConfig(agentPartner.getId(), A2dpLatencyConfig.getInstance());
            }
            else {
                finished = false;
                resultCode = -1;
                racePacket.setPacketStatus(PacketStatusEnum.Error);
            }
        } else {
            finished = false;
            resultCode = -1;
            racePacket.setPacketStatus(PacketStatusEnum.NotSend);
        }
    }
}
