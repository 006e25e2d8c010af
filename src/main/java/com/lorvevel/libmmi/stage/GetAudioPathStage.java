/*
 * Requests module 10 with command 0x0901 and passes response byte 9 to notifyEvent. Byte 8 is
 * checked before the module id at offsets 6–7. The packet is marked Success without looking at the
 * status, and the stage never sets done.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import util.ByteUtils;

public class GetAudioPathStage extends MmiStage {
    final short moduleId = 10;

    public GetAudioPathStage(MmiManager manager) {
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
        logger.d(tag, "MmiStageGetAudioPath resp packet: " + ByteUtils.toHexString(response));

        if (commandId != this.raceCommandId || response.length < 10) {
            return;
        }

        // Byte 8 must be 0 for the response to be used; the reported value comes from byte 9.
        byte path = response[8];
        if (path != 0) {
            return;
        }

        short respModuleId = ByteUtils.bytesToShort(response[7], response[6]);
        logger.d(tag, "module id = " + respModuleId);
        if (respModuleId != moduleId) {
            return;
        }

        byte value = response[9];
        RacePacket packet = packetMap.get(tag);
        // Marked Success regardless of status.
        packet.setStatus(PacketStatusEnum.Success);

        listenerManager.notifyEvent(value);
    }
}
