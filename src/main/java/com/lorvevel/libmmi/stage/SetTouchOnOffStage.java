/*
 * Sends command 14 with a one-byte enable flag and reports the result through notifyTouchOnOff. On
 * a zero status it reports the requested value, otherwise -1. The packet is stored under tag so
 * that onResponse can find it and mark it.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import util.ByteUtils;

public class SetTouchOnOffStage extends MmiStage {
    /**
     * Holds 1 or 0; it is both the payload and the value reported on success.
     */
    byte enabled;

    public SetTouchOnOffStage(MmiManager manager, boolean enabled) {
        super(manager);
        tag = "MmiStage_SetTouchOnOff";
        this.enabled = enabled ? (byte) 1 : 0;
        raceCommandId = 14;
        expectedCode = 0x5B;
        ackOnly = true;
    }

    @Override
    public void sendRequest() {
        byte[] data = new byte[1];
        data[0] = enabled;
        RacePacket packet = new RacePacket((byte) 0x5A, raceCommandId, data);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public void onResponse(int commandId, byte[] response, byte status, int type) {
        logger.d(tag, "MmiStage_SetTouchOnOff resp packet: " + ByteUtils.toHexString(response));

        // Responses for other command ids are ignored without touching the packet.
        if (commandId != this.raceCommandId) {
            return;
        }

        RacePacket packet = packetMap.get(tag);
        if (status == 0) {
            listenerManager.notifyTouchOnOff(enabled);
            packet.setStatus(PacketStatusEnum.Success);
        }
        else {
            // -1 signals failure, so it cannot be confused with the 0 and 1 values.
            listenerManager.notifyTouchOnOff((byte) -1);
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }
}
