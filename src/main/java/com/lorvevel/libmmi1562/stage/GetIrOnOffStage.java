/*
 * Sends the empty 0x2C11 request. When the reply payload is exactly seven bytes, it passes the
 * single byte at offset 6 to the device through queueIrOnOff.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;

import util.ByteUtils;

/***
 * Reads the IR on/off state.
 */
public class GetIrOnOffStage extends BaseStage {
    public GetIrOnOffStage(MmiDevice mmiDevice) {
        super(mmiDevice);
        stageName = "MmiStage_IR_GetOnOff";
        expectedId = 0x2C11;
        packetType = 0x5B;
    }


    @Override
    public void buildPacket() {
        RacePacket packet = new RacePacket((byte) 0x5A, expectedId);
        sendQueue.offer(packet);
        packetMap.put(stageName, packet);
    }

    @Override
    public void handleResponse(int packetType, byte[] payload, byte status, int vendor) {
        logger.d(stageName, "MmiStage_IR_GetOnOff resp packet: " + ByteUtils.toHexString(payload));
        RacePacket packet = packetMap.get(stageName);
        // Any other length, longer or shorter, marks the packet NotSend with status code -1 and
        // queues nothing.
        if (payload.length != (4 + 3)) {
            done = false;
            this.status = -1;
            packet.setStatus(PacketStatusEnum.NotSend);
        } else {
            packet.setStatus(PacketStatusEnum.Success);
            done = true;
            this.status = 0;
            // The byte is passed on as received; no check is made that it is 0 or 1.
            byte onOff = payload[6];
            listener.notifyAutoPause(onOff);

        }
    }
}
