/*
 * Relay variant of SetDeviceNameLengthStage: the reclaim goes to the partner inside 0x0D01.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libmmi1562.MmiDevice;

public class SetDeviceNameRelayLengthStage extends SetDeviceNameLengthStage {
    public SetDeviceNameRelayLengthStage(MmiDevice device, short length) {
        super(device, length);
        expectedId = 0x0D01;
        packetType = 0x5D;
        relayId = 0x0A03;
        relayType = 0x5B;
        relay = true;
    }
}
