/*
 * Sends a one-byte IR on/off request and reports the outcome through the listener manager.
 * sendRequest queues the packet and stores it in packetMap under tag so that onResponse can find
 * it and mark it. onResponse reports either the requested value or -1 to notifyIrOnOff, depending
 * on whether the response status is zero.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import util.ByteUtils;

public class SetIrOnOffStage extends MmiStage {
    /**
     * Holds 1 or 0, taken from the constructor flag. It is both the request payload and the value
     * reported on success.
     */
    byte enabled;

    public SetIrOnOffStage(MmiManager manager, boolean enabled) {
        super(manager);
        tag = "MmiStage_IR_SetOnOff";
        this.enabled = enabled ? (byte) 1 : 0;
        raceCommandId = 10;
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
        logger.d(tag, "MmiStage_IR_SetOnOff resp packet: " + ByteUtils.toHexString(response));

        // Responses for other command ids are ignored, and the stored packet's status is left
        // unchanged.
        if (commandId != this.raceCommandId) {
            return;
        }

        RacePacket packet = packetMap.get(tag);
        if (status == 0) {
            listenerManager.notifyIrOnOff(enabled);
            packet.setStatus(PacketStatusEnum.Success);
        }
        else {
            // -1 signals failure, so it cannot be confused with the 0 and 1 values sent on
            // success.
            listenerManager.notifyIrOnOff((byte) -1);
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }
}
