/*
 * Sets the partner's device name. The parent's payload and validation are reused, but sendBytes
 * builds the packet under relayCommandId and wraps it with toRelayPacket. Because relay is true,
 * the result is reported as partner.
 */
package com.lorvevel.libmmi.stage;

import androidx.annotation.NonNull;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

public class DeviceNameRelayStage extends DeviceNameStage {
    public DeviceNameRelayStage(@NonNull MmiManager manager, @NonNull String deviceName) throws Exception {
        super(manager, deviceName);

        this.raceCommandId = 3329;
        expectedCode = 0x5d;
        relayCommandId = 2561;
        relayResponseType = 0x5b;
        relay = true;
    }

    @Override
    public void sendBytes(byte[] bytes)
    {
        RacePacket p = new RacePacket((byte) 90, relayCommandId, bytes);
        p = toRelayPacket(p);
        packetQueue.offer(p);
        packetMap.put(tag, p);
    }
}
