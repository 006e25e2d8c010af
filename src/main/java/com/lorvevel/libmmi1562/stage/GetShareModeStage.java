/*
 * Reads the share mode state (module 0x000C, the module of the share mode notification) for
 * notifyShareModeState.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libmmi1562.MmiDevice;

public class GetShareModeStage extends ModuleStatusStage {
    public GetShareModeStage(MmiDevice device) {
        super(device, 0x000C);
    }

    @Override
    void onValue(byte value) {
        listener.notifyShareModeStatus(value);
    }
}
