/*
 * Reuses the parent's name check and payload building and overrides only sendPacket. The prefixed
 * name goes out as command 0x0a01 inside a relay wrapper, with reply id 0x0d01 expected.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;

import androidx.annotation.NonNull;

public class SetDeviceNameRelayStage extends SetDeviceNameStage {
    public SetDeviceNameRelayStage(@NonNull MmiDevice device, @NonNull String newName) throws Exception {
        super(device, newName);
        this.expectedId = 0x0d01;
        this.packetType = 0x5d;
        this.relayId = 0x0a01;
        this.relayType = 0x5b;
        this.relay     = true;
    }

    @Override
    public void sendPacket(byte[] payload) {
        RacePacket rp = new RacePacket((byte) 0x5a, relayId, payload);
        rp = wrapRelay(rp);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }
}
