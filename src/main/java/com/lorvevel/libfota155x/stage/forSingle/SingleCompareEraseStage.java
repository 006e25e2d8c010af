/*
 * Reads one role's image and compares it with the partition, one 4 KB block per command (0x0431:
 * role, address, length, CRC-32 of the block). Reply: role [7], block [8..9], result [10] (0 same,
 * 1 blank, 2 different). When every block is the same, the erase, state write and write stages are
 * skipped (CompareErase_stages); when none differs, only the erase is (Compare_stages).
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;
import com.lorvevel.libfota155x.stage.StageWeights;

import java.io.InputStream;
import java.util.zip.CRC32;

import util.ByteUtils;

public class SingleCompareEraseStage extends FotaStage {
    protected byte role = AgentPartnerEnum.AGENT.getId();

    public SingleCompareEraseStage(RaceFotaManager manager) {
        super(manager);
        commandId = 0x0431;
        stage = FotaStageEnum.SingleEraseCompare;
    }

    @Override
    public void buildCommand() {
        readImage();
        int blocks = (images[role].length + BLOCK_SIZE - 1) / BLOCK_SIZE;
        blockStates[role] = new int[blocks];
        for (int i = 0; i < blocks; i++) {
            int length = Math.min(BLOCK_SIZE, images[role].length - i * BLOCK_SIZE);
            CRC32 crc = new CRC32();
            crc.update(images[role], i * BLOCK_SIZE, length);
            blockPacket(role, i, length, ByteUtils.intToBytes((int) crc.getValue()));
        }
    }

    /**
     * Reads the role's stream: the one stream, or the agent's or partner's of a two-file run. A
     * stream already read (the verify after writing, the partner of a one-file run) leaves the
     * image read before.
     */
    private void readImage() {
        InputStream in = mgr.getFotaStream();
        boolean oneFile = in != null;
        if (!oneFile) in = role == AgentPartnerEnum.AGENT.getId() ? mgr.getAgentStream() : mgr.getPartnerStream();
        try {
            byte[] read = in.readAllBytes();
            if (read.length > 0) images[role] = read;
            else if (oneFile && role == AgentPartnerEnum.PARTNER.getId()) images[role] = images[AgentPartnerEnum.AGENT.getId()];
        } catch (Exception e) {
            logger.e(e);
            if (images[role] == null) listener.notifyAppError(stage, FotaErrorEnum.EXCEPTION);
        }
        if (images[role] == null) images[role] = new byte[0];
    }

    @Override
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        if (status != 0 || raw.length < 11) return;
        blockStates[raw[7]][ByteUtils.toUnsignedShort(raw[9], raw[8])] = raw[10];
        markBlock(raw);
        if (getCompletedTaskCount() == packets.size()) onCompared();
    }

    protected void onCompared() {
        int different = 0, toWrite = 0;
        for (int state : blockStates[role]) {
            if (state == BLOCK_DIFFERENT) different++;
            if (state != BLOCK_SAME) toWrite++;
        }
        StageWeights.stageOneWeight = different;
        StageWeights.stageTwoWeight = toWrite;
        skipType = toWrite == 0 ? SKIP_TYPE.CompareErase_stages : different == 0 ? SKIP_TYPE.Compare_stages : SKIP_TYPE.None;
    }
}
