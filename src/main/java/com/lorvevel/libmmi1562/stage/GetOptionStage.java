/*
 * Reads the game mode option (module 0x000D) for notifyGameModeState.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libmmi1562.MmiDevice;

public class GetOptionStage extends ModuleStatusStage {
    public GetOptionStage(MmiDevice device) {
        super(device, 0x000D);
    }

    @Override
    void onValue(byte value) {
        listener.notifyGameModeState(value);
    }
}
