/*
 * Writes the agent's image into its partition, block by block.
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;

public class SingleCommitStage extends SingleStageTwo {
    public SingleCommitStage(RaceFotaManager manager) {
        super(manager);
        // Listeners get the ordinal of SingleProgram for this stage, not a commit stage value.
        stage = FotaStageEnum.SingleProgram;
    }

    @Override
    public void buildCommand() {
        // Only the agent role byte, 0x00, is passed, so just the agent's image is written here.
        writeBlocks(AgentPartnerEnum.AGENT.getId());
    }
}
