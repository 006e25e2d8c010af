/*
 * Compares the partner image with the partner's partition, then erases the partner blocks that differ (0x0404 after the 0x0431 replies).
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.forSingle.SingleCompareEraseStage;

public class TwsCompareEraseStage extends SingleCompareEraseStage {
    public TwsCompareEraseStage(RaceFotaManager manager) {
        super(manager);
        stage = FotaStageEnum.TwsCompareErase;
    }

    {
        // This initializer runs after the SingleCompareEraseStage constructor returns. It
        // overwrites role with PARTNER for every later compare, erase and reply check.
        role = AgentPartnerEnum.PARTNER.getId();
    }

    @Override
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        // Erase replies are marked by block number from role [7] and block [8..9], so at least 10
        // bytes are needed. Compare replies go to the parent.
        if (commandId == 0x0404) {
            if (status == 0 && raw.length >= 10) markBlock(raw);
        } else {
            super.handleResponse(commandId, raw, status, rawLen);
        }
    }

    @Override
    protected void onCompared() {
        super.onCompared();
        skipType = SKIP_TYPE.None;
        // commandId is set to 0x0404 while blockPacket runs, as SingleStageOne uses for erases,
        // and the compare id is put back after. Example: states {SAME, DIFFERENT, DIFFERENT} queue
        // erases for blocks 1 and 2, each BLOCK_SIZE long.
        int compareId = commandId;
        commandId = 0x0404;
        for (int i = 0; i < blockStates[role].length; i++) {
            if (blockStates[role][i] == BLOCK_DIFFERENT) blockPacket(role, i, BLOCK_SIZE, new byte[0]);
        }
        commandId = compareId;
    }

    @Override
    public boolean isExpectedResp(int raceId, int raceType, byte[] packet) {
        // Both the compare and erase reply ids must pass here, or the erase replies would never
        // reach handleResponse.
        return (raceId == 0x0431 || raceId == 0x0404) && raceType == commandGroup && packet.length > 6;
    }
}
