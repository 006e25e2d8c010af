/*
 * Loads UI data exactly as its parent does, but marked as relayed; the log tag is inherited
 * unchanged.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libpeq.LorvevelPeqMgr;

public class LoadUiDataRelayStage extends LoadUiDataStage {

    public LoadUiDataRelayStage( LorvevelPeqMgr mgr, byte[] data) {
        super(mgr, data);
        relay = true;
    }
}
