/*
 * Sends command 0x0a09 with the NV id as a two-byte payload and reports each reply's status to the
 * listener. The report is tagged as the partner when relay is set and as the agent otherwise;
 * ReloadNvRelayStage inherits this handler.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;

import util.ByteUtils;

/**
 * CMD 0x0a09
 */
public class ReloadNvStage extends BaseStage {

    protected short nvId;

    public ReloadNvStage(MmiDevice device, short nvId) {
        super(device);
        this.stageName = "MmiStageReloadNv";
        this.nvId = nvId;
        this.expectedId = 0x0a09;
        this.packetType = 0x5b;
    }

    @Override
    public void buildPacket() {
        byte[] payload = ByteUtils.toBytes(nvId);
        RacePacket rp = new RacePacket((byte) 0x5a, expectedId, payload);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }

    @Override
    public void handleResponse(int rspId, byte[] resp, byte status, int packetType) {
        logger.d(stageName, "MmiStageReloadNv " + (relay ? "Relay" : "") + " resp status: " + status);
        RacePacket rp = packetMap.get(stageName);
        // The listener is called before the status check, so failures are reported too; the reply
        // id is not compared.
        listener.notifyReloadNv((relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), status);
        // Only status 0 finishes the stage; any other value marks the packet NotSend.
        if (status == 0) {
            rp.setStatus(PacketStatusEnum.Success);
            this.done = true;
            this.status = 0;
        } else {
            rp.setStatus(PacketStatusEnum.NotSend);
        }
    }
}
