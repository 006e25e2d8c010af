/*
 * Compares each data block with what the partition holds (0x0431): partition id, address, length and CRC-32; byte 14 of the reply is 0 when the stored block is the same. When every block is the same, erase and program are skipped.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.ILorvevelFotaStage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import util.ByteUtils;
import utils.ChecksumUtils;

public class ComparePartitionStage extends FotaStage {
    /**
     * Counts the blocks whose reply reported the stored data identical; sendRequest resets it to 0
     * before each round.
     */
    private int sameBlocks = 0;

    public ComparePartitionStage(FotaManager manager) {
        super(manager);
        stageName = "14_ComparePartition";
        expectedCmdId = 0x0431;
        respType = 0x5D;
    }

    @Override
    public void sendRequest() {
        sameBlocks = 0;
        // Each block gets its own request. Its key is the hex of the block's 4 header bytes, which
        // onResponse reads back from reply bytes 10 to 13 to find the packet.
        for (DataBlock blk : dataBlocks) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(1);
            data.write(twsStages[0].partitionId);
            data.write(twsStages[0].partitionState);
            data.write(blk.header, 0, 4);
            data.write(ByteUtils.intToBytes(blk.size), 0, 4);
            data.write(blk.checksum, 0, 4);
            RacePacket cmd = new RacePacket((byte) 0x5A, 0x0431, data.toByteArray());
            // Here onCmdError only tags, queues and registers the command under the header key.
            onCmdError(cmd, ByteUtils.bytesToHex(blk.header));
        }
    }

    @Override
    public PacketStatusEnum onResponse(int partner, byte[] data, byte status, int cmdId) {
        // Replies under 15 bytes lack the key and the compare byte, so they leave every packet
        // untouched and report Sent.
        if (data == null || data.length < 15) {
            return PacketStatusEnum.Sent;
        }
        RacePacket packet = cmdPackets.get(ByteUtils.bytesToHex(Arrays.copyOfRange(data, 10, 14)));
        // A key matching no queued block also reports Sent without changing any state.
        if (packet == null) {
            return PacketStatusEnum.Sent;
        }
        packet.setStatus(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.Error);
        // Short-circuit evaluation means sameBlocks only grows when the status and byte 14 are
        // both 0. With 3 blocks, the third such reply brings it to 3 and sets All_stages. With no
        // blocks nothing is sent, so no skip is set.
        if (status == 0 && data[14] == 0 && ++sameBlocks == dataBlocks.size()) {
            skipType = ILorvevelFotaStage.SKIP_TYPE.All_stages;
        }
        return packet.getStatus();
    }

    @Override
    protected void onCmdError(RacePacket cmd, String cmdKey) {
        // The key is stored on the packet as well as in cmdPackets, so both hold the same lookup
        // value.
        cmd.setQueryKey(cmdKey);
        cmdQueue.offer(cmd);
        cmdPackets.put(cmdKey, cmd);
    }
}
