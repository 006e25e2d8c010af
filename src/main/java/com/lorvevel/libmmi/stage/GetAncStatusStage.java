/*
 * Queries module 5 with command 0x0901 and forwards the returned status byte and level to the
 * listener. A response is used only when its command id matches, its byte at offset 8 is 0 and the
 * module id at offsets 6–7 equals 5. After that the packet is marked, and the listener is notified
 * whatever the status.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import util.ByteUtils;

public class GetAncStatusStage extends MmiStage {
    /**
     * Sent as the two-byte request payload and compared with the module id the response carries.
     */
    final short moduleId = 5;

    public GetAncStatusStage(MmiManager manager) {
        super(manager);
        raceCommandId = 0x0901;
        expectedCode = 0x5B;
    }

    @Override
    public void sendRequest() {
        byte[] data = ByteUtils.toBytes(moduleId);
        RacePacket packet = new RacePacket((byte) 0x5a, raceCommandId, data);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public void onResponse(int commandId, byte[] response, byte status, int type) {
        logger.d(tag, "MmiStageGetAncStatus resp packet: " + ByteUtils.toHexString(response));

        if (commandId != this.raceCommandId || response.length < 10) {
            return;
        }

        byte ancType = response[8];
        if (ancType != 0) {
            return;
        }

        short respModuleId = ByteUtils.bytesToShort(response[7], response[6]);
        logger.d(tag, "module id = " + respModuleId);
        if (respModuleId != moduleId) {
            return;
        }

        RacePacket packet = packetMap.get(tag);
        if (status == 0) {
            packet.setStatus(PacketStatusEnum.Success);
            // Only a zero status ends the stage with resultCode 0. A failed status marks the
            // packet NotSend, but the listener below is still notified.
            success = true;
            resultCode = 0;
        }
        else {
            packet.setStatus(PacketStatusEnum.NotSend);
        }

        byte ancStatus = response[9];
        // The level comes from bytes 10–11 when they are present. A shorter response reports 100
        // instead: an 11-byte response calls notifyByteShort(response[9], 100).
        if (response.length >= 12) {
            short ancLevel = ByteUtils.bytesToShort(response[11], response[10]);
            listenerManager.notifyByteShort(ancStatus, ancLevel);
        }
        else {
            listenerManager.notifyByteShort(ancStatus, (short) 100);
        }
    }
}
