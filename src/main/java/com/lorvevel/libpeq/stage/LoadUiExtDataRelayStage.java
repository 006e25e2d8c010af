/*
 * Relayed form of the extended UI data load. Both constructors mirror the parent's and then
 * replace the log tag and set the relay flag, so notification stays as the parent sets it.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libpeq.LorvevelPeqMgr;

public class LoadUiExtDataRelayStage extends LoadUiExtDataStage {

    public LoadUiExtDataRelayStage(LorvevelPeqMgr mgr, byte[] data) {
        super(mgr, data);
        tag = "PeqStageLoadUiExtDataRelay";
        relay = true;
    }

    public LoadUiExtDataRelayStage(LorvevelPeqMgr mgr, byte[] data, boolean notifyEnabled) {
        super(mgr, data, notifyEnabled);
        tag = "PeqStageLoadUiExtDataRelay";
        relay = true;
    }
}
