/*
 * Sends the same save-status request as its parent, but flagged as relayed and logged under its
 * own tag.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libpeq.LorvevelPeqMgr;

public class HostAudioSaveStatusRelayStage extends HostAudioSaveStatusStage {

    public HostAudioSaveStatusRelayStage(LorvevelPeqMgr mgr) {
        super(mgr);
        tag = "PeqStageHostAudioSaveStatusRelay";
        relay = true;
    }

}
