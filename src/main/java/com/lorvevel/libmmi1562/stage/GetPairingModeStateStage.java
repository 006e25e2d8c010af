/*
 * Reads the pairing mode state (module 0x000E) for notifyPairingModeState.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libmmi1562.MmiDevice;

public class GetPairingModeStateStage extends ModuleStatusStage {
    public GetPairingModeStateStage(MmiDevice device) {
        super(device, 0x000E);
    }

    @Override
    void onValue(byte value) {
        listener.notifyPairingModeState(value);
    }
}
