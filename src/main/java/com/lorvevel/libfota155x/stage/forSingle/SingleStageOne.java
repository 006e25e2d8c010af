/*
 * The erase part of an update (its progress takes StageWeights.stageOneWeight): erases, per role,
 * each block the compare found different (0x0404: role, address, length). Reply: role [7], block
 * [8..9].
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.stage.FotaStage;

public abstract class SingleStageOne extends FotaStage {
    public SingleStageOne(RaceFotaManager manager) {
        super(manager);
        commandId = 0x0404;
    }

    protected void eraseBlocks(byte role) {
        if (blockStates[role] == null) return;
        for (int i = 0; i < blockStates[role].length; i++) {
            if (blockStates[role][i] == BLOCK_DIFFERENT) blockPacket(role, i, BLOCK_SIZE, new byte[0]);
        }
    }

    @Override
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        if (status == 0 && raw.length >= 10) markBlock(raw);
    }
}
