/*
 * Writes one side's image: the agent's in state 768 (file 0), the partner's in state 769 (file 1).
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;

public class TwsProgramStage extends TwsStageTwo {
    private final byte role;

    public TwsProgramStage(RaceFotaManager manager, int state) {
        super(manager);
        stage = FotaStageEnum.TwsProgram;
        role = state == 768 ? AgentPartnerEnum.AGENT.getId() : AgentPartnerEnum.PARTNER.getId();
    }

    @Override
    public void buildCommand() {
        writeBlocks(role);
    }
}
