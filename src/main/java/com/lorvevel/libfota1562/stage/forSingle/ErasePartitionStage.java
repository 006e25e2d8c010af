/*
 * Builds one 0x0404 erase command for each data block that is ready but not yet acked, and matches
 * each reply to its packet by the four address bytes at offsets 10–13. The packet is keyed by the
 * hex of the block header, so those reply bytes must equal that header. The stage shares
 * dataBlocks, twsStages, cmdQueue and cmdPackets with the other FotaStage subclasses.
 * sendErasePackets has to run before replies arrive, because onResponse leaves any address with no
 * queued packet as Sent. isCompleted becomes true only once every queued packet is marked Success.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import util.ByteUtils;

public class ErasePartitionStage extends FotaStage {
    protected int partnerId = AgentPartnerEnum.AGENT.getId();
    private int totalPackets = 0;
    private int completedPackets = 0;
    public ErasePartitionStage(FotaManager manager) {
        super(manager);
        stageName = "11_EraseFlashPartition";
        expectedCmdId = 0x0404;
        respType = 0x5D;
        stageEnum = FotaStageEnum.ErasePartition;
    }
    @Override
    public PacketStatusEnum onResponse(int partner, byte[] data, byte status, int cmdId) {
        logger.d(stageName, "resp status: " + status);
        //get address from response data
        if (data == null || data.length < 14) {
            return PacketStatusEnum.Sent;
        }
        byte[] addr = Arrays.copyOfRange(data, 10, 14);
        RacePacket packet = cmdPackets.get(ByteUtils.bytesToHex(addr));
        if (packet != null) {
            // Status 0, -48 and -47 all count as success; any other value marks the packet Error,
            // and the packet's own status is returned.
            if (status == 0 || status == -48 || status == -47) {
                completedPackets++;
                packet.setStatus(PacketStatusEnum.Success);
            } else {
                packet.setStatus(PacketStatusEnum.Error);
            }
            return packet.getStatus();
        }
        return PacketStatusEnum.Sent;
    }

    @Override
    public void sendErasePackets() {
        errorCounts[partnerId] = 0;
        // The reversed list is walked so packets queue from the last block to the first, and the
        // second reverse after the loop restores the shared order.
        Collections.reverse(dataBlocks);
        for (DataBlock blk : dataBlocks) {
            if (blk.ready && !blk.acked) {
                ByteArrayOutputStream partData = new ByteArrayOutputStream();
                //partition amount
                partData.write(twsStages.length);
                //partition header, size
                try {
                    // After the leading partition count byte, each partition gets its id, its
                    // state, the block header and the block size as bytes from
                    // ByteUtils.intToBytes.
                    for (int i = 0; i < twsStages.length; i++) {
                        partData.write(twsStages[i].partitionId);
                        partData.write(twsStages[i].partitionState);
                        partData.write(blk.header);
                        partData.write(ByteUtils.intToBytes(blk.size));
                    }
                } catch (IOException e) {
                    // Returning here skips the counter reset below, while packets for blocks
                    // handled before the failure stay queued.
                    e.printStackTrace();
                    return;
                }
                //prepare erase command
                byte[] logBdata = partData.toByteArray();
                RacePacket cmd = new RacePacket(
                        (byte) 0x5A,
                        0x0404);
                cmd.setPayload(logBdata);
                // onCmdError here only queues the packet and registers it under the header hex,
                // the key that onResponse rebuilds from the reply address.
                onCmdError(cmd, ByteUtils.bytesToHex(blk.header));
                errorCounts[partnerId]++;
            }
        }
        Collections.reverse(dataBlocks);
        // totalPackets is the whole queue size, so packets still waiting from earlier calls are
        // counted too.
        totalPackets = cmdQueue.size();
        completedPackets = 0;
    }
    @Override
    public boolean isCompleted() {
        // An empty packet map passes the loop, so a stage with no pending blocks completes at
        // once.
        for (RacePacket packet : cmdPackets.values()) {
            if (packet.getStatus() != PacketStatusEnum.Success) {
                logger.d(stageName, "addr is not resp yet: " + ByteUtils.bytesToHex(packet.getAddress()));
                return false;
            }
        }
        logElapsed();
        return true;
    }
    @Override
    protected void onCmdError(RacePacket cmd, String cmdKey) {
        cmd.setQueryKey(cmdKey);
        cmdQueue.offer(cmd);
        cmdPackets.put(cmdKey, cmd);
    }
}
