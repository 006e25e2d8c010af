/*
 * Reads the FOTA partitions of the agent and the partner (see SingleQueryStage).
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.forSingle.SingleQueryStage;

public class TwsQueryStage extends SingleQueryStage {
    public TwsQueryStage(RaceFotaManager manager) {
        super(manager);
        stage = FotaStageEnum.TwsQuery;
    }

    @Override
    public void buildCommand() {
        // Each query is stored as name plus role, so the two replies are matched separately. Each
        // reply fills the address and length for the role at its byte [7].
        addQuery(AgentPartnerEnum.AGENT.getId());
        addQuery(AgentPartnerEnum.PARTNER.getId());
    }
}
