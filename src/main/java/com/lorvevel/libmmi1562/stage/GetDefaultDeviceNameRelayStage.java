/*
 * Builds the same four-byte paramId and 100 payload as its parent under command 0x0a00, wraps it
 * for relay and expects reply id 0x0d01. Because relay is set, the inherited handler reports names
 * with the partner id.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;

import util.ByteUtils;

public class GetDefaultDeviceNameRelayStage extends GetDefaultDeviceNameStage {

    public GetDefaultDeviceNameRelayStage(MmiDevice device) {
        super(device);
        this.expectedId = 0x0d01;
        this.packetType = 0x5d;
        this.relayId = 0x0a00;
        this.relayType = 0x5b;
        this.relay = true;
    }

    @Override
    public void buildPacket() {
        byte[] addr = ByteUtils.toBytes(paramId);
        byte[] size = ByteUtils.toBytes((short)100);

        byte[] payload = new byte[4];
        payload[0] = addr[0];
        payload[1] = addr[1];
        payload[2] = size[0];
        payload[3] = size[1];

        // The inner command id is written as the literal 0x0a00, the same value held in relayId.
        RacePacket rp = new RacePacket((byte) 0x5a, 0x0a00, payload);
        rp = wrapRelay(rp);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }
}
