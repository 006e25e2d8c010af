/*
 * Requests module 3 with command 0x0901 and reports the byte at offset 9 through
 * notifyStatusChanged. Responses are filtered in this order: command id, module id at offsets 6–7
 * equal to 3, then byte 8 equal to 0. Unlike the ANC query, this stage never sets done or
 * resultCode.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import util.ByteUtils;

public class GetVpIndexStage extends MmiStage {
    final short moduleId = 3;

    public GetVpIndexStage(MmiManager manager) {
        super(manager);
        raceCommandId = 0x0901;
        expectedCode = 0x5B;
    }

    @Override
    public void sendRequest() {
        byte[] data = ByteUtils.toBytes(moduleId);
        RacePacket packet = new RacePacket((byte) 0x5A, raceCommandId, data);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public void onResponse(int commandId, byte[] response, byte status, int type) {
        logger.d(tag, "MmiStageGetVpIndex resp packet: " + ByteUtils.toHexString(response));

        if (commandId != this.raceCommandId || response.length < 10) {
            return;
        }

        short respModuleId = ByteUtils.bytesToShort(response[7], response[6]);
        logger.d(tag, "module id = " + respModuleId);
        if (respModuleId != moduleId) {
            return;
        }

        byte vpType = response[8];
        if (vpType != 0) {
            return;
        }

        byte index = response[9];
        RacePacket packet = packetMap.get(tag);
        packet.setStatus(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);

        // The listener is notified after the packet is marked, whether the status was zero or not.
        listenerManager.notifyStatusChanged(index);
    }
}
