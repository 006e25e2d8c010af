/*
 * Asks the partner for its name by building the same request as GetDeviceNameStage under 0xA00 and
 * wrapping it for relay under command 0xD01. Because relay is set, the inherited handleResponse
 * reports the name for the partner, and its check on the inner command id 0xA00 still applies.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;
import util.ByteUtils;

public class GetDeviceNameRelayStage extends GetDeviceNameStage {

    public GetDeviceNameRelayStage(MmiDevice device) {
        super(device);

        expectedId = 0xD01;
        packetType = 0x5d;

        relayId = 0xA00;
        relayType = 0x5b;
        this.relay = true;
    }

    @Override
    public void buildPacket() {
        byte[] argBytes = ByteUtils.shortToBytes(requestArg);
        byte[] timeoutBytes = ByteUtils.shortToBytes((short)100);

        byte[] payload = new byte[] {
            argBytes[0], argBytes[1],
            timeoutBytes[0], timeoutBytes[1]
        };
        RacePacket packet = new RacePacket((byte) 0x5A, 0xa00, payload);

        RacePacket relayPacket = wrapRelay(packet);
        sendQueue.offer(relayPacket);
        // The wrapped packet is what gets stored, so the inherited handleResponse marks the relay
        // packet's status.
        packetMap.put(stageName, relayPacket);

    }

}
