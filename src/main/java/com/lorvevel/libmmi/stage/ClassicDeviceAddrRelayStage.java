/*
 * Asks the partner for its classic device address. It builds the same seed and length-100 payload
 * as the parent, then wraps it with toRelayPacket. The inherited onResponse reports the result as
 * the partner because relay is true.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import util.ByteUtils;

public class ClassicDeviceAddrRelayStage extends ClassicDeviceAddrStage {
    public ClassicDeviceAddrRelayStage(MmiManager manager) {
        super(manager);
        this.raceCommandId = 3329;
        expectedCode = 0x5D;
        relayCommandId = 2560;
        relayResponseType = 0x5B;
        relay = true;
    }

    @Override
    public void sendRequest() {
        byte[] seedBytes = ByteUtils.shortToBytes(addrSeed);
        byte[] lenBytes = ByteUtils.shortToBytes((short) 100);
        byte[] payload = {seedBytes[0], seedBytes[1], lenBytes[0], lenBytes[1]};

        RacePacket p = new RacePacket((byte) 90, 2560, payload);
        p = toRelayPacket(p);

        packetQueue.offer(p);
        packetMap.put(tag, p);
    }
}
