/*
 * Relay variant of WriteNvStage: the NV write goes to the partner inside 0x0D01.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libmmi1562.MmiDevice;

public class SetDeviceNameRelayBytesStage extends WriteNvStage {
    public SetDeviceNameRelayBytesStage(MmiDevice device, int nvKey, byte[] data, int priority) {
        super(device, nvKey, data, priority);
        expectedId = 0x0D01;
        packetType = 0x5D;
        relayId = 0x0A01;
        relayType = 0x5B;
        relay = true;
    }
}
