/*
 * Requests the user device name from the partner. The payload matches the parent's seed plus
 * length 100, but the packet is wrapped by toRelayPacket. The inherited onResponse tags the result
 * as partner because relay is true.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import util.ByteUtils;

public class UserDeviceNameRelayStage extends UserDeviceNameStage {
    public UserDeviceNameRelayStage(MmiManager manager) {
        super(manager);
        this.raceCommandId = 3329;
        expectedCode = 0x5d;
        relayCommandId = 2560;
        relayResponseType = 0x5b;
        relay = true;
    }

    @Override
    public void sendRequest() {
        byte[] seedBytes = ByteUtils.shortToBytes(nameSeed);
        byte[] lenBytes = ByteUtils.shortToBytes((short) 100);
        byte[] payload = {seedBytes[0], seedBytes[1], lenBytes[0], lenBytes[1]};

        RacePacket p = new RacePacket((byte) 90, 2560, payload);
        p = toRelayPacket(p);

        packetQueue.offer(p);
        packetMap.put(tag, p);
    }
}
