/*
 * Erases the blocks of the agent's partition that differ from the agent image.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;

public class TwsEraseStage extends TwsStageOne {
    public TwsEraseStage(RaceFotaManager manager) {
        super(manager);
        stage = FotaStageEnum.TwsErase;
    }

    @Override
    public void buildCommand() {
        eraseBlocks(AgentPartnerEnum.AGENT.getId());
    }
}
