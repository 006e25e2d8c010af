/*
 * Builds the same four-byte 0x0A00 request as the direct stage, wraps it with toRelay and uses
 * 0x0D01 as the outer command. Setting relay makes the inherited onResponse report the partner id,
 * and that method's literal 0x0A00 check still applies.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import util.ByteUtils;

public class GetDefaultDeviceNameRelayStage extends GetDefaultDeviceNameStage {
    public GetDefaultDeviceNameRelayStage(MmiManager manager) {
        super(manager);
        raceCommandId = 0x0D01;
        expectedCode = 0x5D;
        relayCommandId = 0x0A00;
        relayResponseType = 0x5B;
        relay = true;
    }

    @Override
    public void sendRequest() {
        byte[] param = ByteUtils.toBytes(deviceNameParam);
        byte[] dataLength = ByteUtils.toBytes((short) 0x0064);
        byte[] data = new byte[]{
                param[0],
                param[1],
                dataLength[0],
                dataLength[1],
        };
        RacePacket packet = new RacePacket((byte) 0x5a, 0x0A00,
                data);
        RacePacket relayPacket = toRelayPacket(packet);

        packetQueue.offer(relayPacket);
        // The wrapped packet is what gets stored, so the inherited onResponse marks the outer
        // packet.
        packetMap.put(tag, relayPacket);
    }
}
