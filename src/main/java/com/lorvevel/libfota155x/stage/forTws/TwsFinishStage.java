/*
 * Tells the pair the transfer is over (0x1C0A, payload 3).
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.forSingle.SingleSwitchStage;

public class TwsFinishStage extends SingleSwitchStage {
    public TwsFinishStage(RaceFotaManager manager) {
        super(manager);
        stage = FotaStageEnum.TwsFinish;
    }

    {
        // The field initializer sets mode to 1 first, and this block then sets it to 3.
        // buildCommand sends 3 as the single payload byte.
        mode = 3;
    }
}
