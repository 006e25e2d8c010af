/*
 * Relay variant of SetPeerKeyMapStage: the NV write goes to the partner inside 0x0D01.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libmmi.MmiManager;

public class SetPeerKeyMapRelayStage extends SetPeerKeyMapStage {
    public SetPeerKeyMapRelayStage(MmiManager manager) {
        super(manager);
        tag = "MmiStageSetPeerKeyMapRelay";
        raceCommandId = 0x0D01;
        expectedCode = 0x5D;
        relayCommandId = 0x0A01;
        relayResponseType = 0x5B;
        relay = true;
    }
}
