/*
 * A PeqStageRelayBase with its relay flag set and nothing else changed.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libpeq.LorvevelPeqMgr;

public class PeqStageRelay extends PeqStageRelayBase {

    public PeqStageRelay(LorvevelPeqMgr mgr) {
        super(mgr);
        relay = true;
    }

}
