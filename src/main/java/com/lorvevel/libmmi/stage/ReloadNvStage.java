/*
 * Sends command 0x0A09 with a two-byte NV id and passes the response status to notifyEnabled,
 * together with the agent or partner id. The listener receives the status before the packet is
 * marked, whatever its value. Only a zero status sets done and resultCode.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.MmiManager;

import util.ByteUtils;

public class ReloadNvStage extends MmiStage {

    /**
     * Protected so subclasses can read or replace the id before sendRequest.
     */
    protected short nvId;

    public ReloadNvStage(MmiManager manager, short nvId) {
        super(manager);
        tag = "MmiStageReloadNv";
        this.nvId = nvId;
        raceCommandId = 0x0A09;
        expectedCode = 0x5B;
    }

    @Override
    public void sendRequest() {
        byte[] data = ByteUtils.toBytes(nvId);
        RacePacket packet = new RacePacket((byte) 0x5A, raceCommandId, data);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public void onResponse(int commandId, byte[] response, byte status, int type) {
        logger.d(tag, "MmiStageReloadNv " + (relay ? "Relay" : "") + " resp status: " + status);
        RacePacket packet = packetMap.get(tag);
        // Notified first and unconditionally, so listeners also see failure statuses.
        listenerManager.notifyEnabled((relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), status);
        if (status == 0) {
            packet.setStatus(PacketStatusEnum.Success);
            success = true;
            resultCode = 0;
        }
        else {
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }
}
