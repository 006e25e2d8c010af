/*
 * The write part of an update (its progress takes StageWeights.stageTwoWeight): writes, per role,
 * each block that is not already the same (0x0402: role, address, length, the block's bytes).
 * Reply: role [7], block [8..9].
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.stage.FotaStage;

import java.util.Arrays;

public abstract class SingleStageTwo extends FotaStage {
    public SingleStageTwo(RaceFotaManager manager) {
        super(manager);
        commandId = 0x0402;
    }

    protected void writeBlocks(byte role) {
        if (blockStates[role] == null) return;
        for (int i = 0; i < blockStates[role].length; i++) {
            if (blockStates[role][i] == BLOCK_SAME) continue;
            int from = i * BLOCK_SIZE, to = Math.min(images[role].length, from + BLOCK_SIZE);
            blockPacket(role, i, to - from, Arrays.copyOfRange(images[role], from, to));
        }
    }

    @Override
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        if (status == 0 && raw.length >= 10) markBlock(raw);
    }
}
