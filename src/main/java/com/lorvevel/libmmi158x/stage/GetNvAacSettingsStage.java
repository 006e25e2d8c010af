/*
 * Reads the AAC settings NV record and lets NvModel.parseAacSettings decode the whole response.
 * onResponse requires a reported length, read from bytes 2 and 3, of at least 9 before parsing. No
 * listener is notified, so results are visible only through the NvModel singleton.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.MmiManager;
import com.lorvevel.libmmi.model.A2dpLatencyConfig;
import util.ByteUtils;

public class GetNvAacSettingsStage extends MmiStage {
    /**
     * Small enough to fit a short, so the cast in sendRequest leaves it unchanged.
     */
    protected int nvIndex = 6199;

    protected AgentPartnerEnum agentPartner;

    public GetNvAacSettingsStage(MmiManager manager) {
        super(manager);
        stageName = "MmiStageGetNV_AACSettings";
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
        // A short length marks the packet NotSend, and a parse returning false marks it Error.
        // Either way the stage stays unfinished with resultCode -1.
        if (nvLength >= 9) {
            if (A2dpLatencyConfig.getInstance().parseAacSettings(packet)) {
                finished = true;
                resultCode = 0;
                racePacket.setPacketStatus(PacketStatusEnum.Success);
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
