/*
 * Compares the agent image with the agent's partition (see SingleCompareEraseStage).
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.forSingle.SingleCompareEraseStage;

public class TwsCompareStage extends SingleCompareEraseStage {
    public TwsCompareStage(RaceFotaManager manager) {
        super(manager);
        // Only the stage tag changes. Role, commands and reply handling are all inherited, unlike
        // TwsCompareEraseStage, which switches role to partner and adds erases.
        stage = FotaStageEnum.TwsCompare;
    }
}
