/*
 * The erase part of an agent + partner update, for the progress split.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;

public abstract class TwsStageOne extends com.lorvevel.libfota155x.stage.forSingle.SingleStageOne {
    public TwsStageOne(RaceFotaManager manager) {
        super(manager);
    }
}
