/*
 * Compares the agent's partition with its image again after writing; a block that still differs fails the run.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.forSingle.SingleCompareEraseStage;

public class TwsVerifyStage extends SingleCompareEraseStage {
    public TwsVerifyStage(RaceFotaManager manager) {
        super(manager);
        stage = FotaStageEnum.TwsVerify;
    }

    @Override
    protected void onCompared() {
        for (int state : blockStates[role]) {
            if (state != BLOCK_SAME) failed = true;
        }
    }
}
