/*
 * Erases the blocks of the agent's partition that differ from the image.
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;

public class SingleEraseStage extends SingleStageOne {
    public SingleEraseStage(RaceFotaManager manager) {
        super(manager);
        stage = FotaStageEnum.SingleErase;
    }

    @Override
    public void buildCommand() {
        eraseBlocks(AgentPartnerEnum.AGENT.getId());
    }
}
