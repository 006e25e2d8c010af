/*
 * Reads the SBC settings NV record at nvIndex and passes the raw response to
 * NvModel.parseSbcSettings. The reported length from bytes 2 and 3 must be at least 6 before
 * parsing is tried. A successful parse finishes the stage with result 0 and no listener call.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.MmiManager;
import com.lorvevel.libmmi.model.A2dpLatencyConfig;
import util.ByteUtils;

public class GetNvSbcSettingsStage extends MmiStage {
    protected int nvIndex = 6200;

    protected AgentPartnerEnum agentPartner;

    public GetNvSbcSettingsStage(MmiManager manager) {
        super(manager);
        stageName = "MmiStageGetNV_SBCSettings";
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
        if (nvLength >= 6) {
            if (A2dpLatencyConfig.getInstance().parseSbcSettings(packet)) {
                finished = true;
                resultCode = 0;
                racePacket.setPacketStatus(PacketStatusEnum.Success);
            }
            else {
                // A failed parse marks the packet Error and sets resultCode to -1, leaving the
                // stage unfinished.
                finished = false;
                resultCode = -1;
                racePacket.setPacketStatus(PacketStatusEnum.Error);
            }
        } else {
            // When the length is under 6, only the packet status changes to NotSend; finished and
            // resultCode keep whatever values they already had.
            racePacket.setPacketStatus(PacketStatusEnum.NotSend);
        }
    }
}
