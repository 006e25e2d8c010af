/*
 * Reads the firmware stream into 4 KiB DataBlocks whose addresses rise from the first partition's
 * address. It publishes them as the shared FotaStage.dataBlocks and sends one 0x0433
 * get-erase-status command that covers the whole read length. The reply carries a bitmap in which
 * each bit marks a 4 KiB block that is already erased. onResponse copies each bit into the
 * matching block's acked flag, which ErasePartitionStage checks to skip those blocks. When every
 * block is erased, skipType is set to CompareErase_stages. The single command is tracked under
 * stageName, the key that onCmdSent, onResponse and setCmdError all use.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.ILorvevelFotaStage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;

import util.ByteUtils;

/**
 * Queries the erase status of the partition and marks the blocks that are already erased.
 */
public class GetEraseStatusStage extends FotaStage {
    protected int partnerId = AgentPartnerEnum.AGENT.getId();
    protected InputStream dataStream;
    protected int totalPackets = 0;
    protected int completedPackets = 0;
    /**
     * Counts the blocks whose bit is set in the latest parsed reply.
     */
    protected int erasedBlocks = 0;
    public GetEraseStatusStage(FotaManager manager) {
        super(manager);
        stageName = "13_GetEraseStatus";
        expectedCmdId = 0x0433;
        respType = 0x5D;
        stageEnum = FotaStageEnum.GetEraseStatus;
    }
    /**
     * Supplies the stream that sendErasePackets reads and then closes.
     */
    public GetEraseStatusStage(FotaManager manager, InputStream dataStream) {
        super(manager);
        expectedCmdId = 0x0433;
        respType = 0x5D;
        this.dataStream = dataStream;
        stageName = "13_GetEraseStatus";
        stageEnum = FotaStageEnum.GetEraseStatus;
    }
    @Override
    public PacketStatusEnum onResponse(int partner, byte[] response, byte status, int cmdId) {
        // Only replies whose cmdId equals 0x5D are parsed; any other reply leaves the command
        // Sent.
        if (cmdId != 0x5D) return PacketStatusEnum.Sent;
        logger.d(stageName, "resp status: " + status);
        // Every parsed reply raises this counter, even one rejected below as too short.
        completedPackets++;
        // 20 bytes covers the fixed fields up to the two size bytes at offsets 18–19; anything
        // shorter fails the command.
        if (response == null || response.length < 20) {
            logger.d(stageName, "response too short");
            return setCmdError();
        }
        //parse partition info
        byte partNum = response[7];
        byte partId = response[8];
        byte partState = response[9];
        //partition address, 4 byte
        byte[] partitionAddress = new byte[4];
        System.arraycopy(response, 10, partitionAddress, 0, 4);
        logger.d(stageName, "partitionAddress: " + ByteUtils.bytesToHex(partitionAddress));
        //partition length, 4 byte
        byte[] partitionLength = new byte[4];
        System.arraycopy(response, 14, partitionLength, 0, 4);
        logger.d(stageName, "partitionLength: " + ByteUtils.bytesToHex(partitionLength));
        int partitionLengthInt = ByteUtils.bytesToInt(partitionLength);
        // Each bitmap bit stands for one 4096-byte block, so a partition length of 65536 gives 16
        // bits.
        int totalBitNum = partitionLengthInt / 4096;
        logger.d(stageName, "totalBitNum: " + totalBitNum);
        //erase status size, 2 byte
        byte[] eraseStatusSize = new byte[2];
        System.arraycopy(response, 18, eraseStatusSize, 0, 2);
        logger.d(stageName, "eraseStatusSize: " + ByteUtils.bytesToHex(eraseStatusSize));
        // Byte 19 is passed as the first argument and byte 18 as the second.
        int eraseStatusSizeInt = ByteUtils.bytesToU16(eraseStatusSize[1], eraseStatusSize[0]);
        logger.d(stageName, "eraseStatusByteLen: " + eraseStatusSizeInt);
        // Rejecting a size that runs past the reply keeps the arraycopy below in bounds.
        if (eraseStatusSizeInt > response.length - 20) {
            logger.d(stageName, "eraseStatusSize exceeds response length");
            return setCmdError();
        }
        //erase status, eraseStatusSizeInt byte
        byte[] eraseStatus = new byte[eraseStatusSizeInt];
        System.arraycopy(response, 20, eraseStatus, 0, eraseStatusSizeInt);
        logger.d(stageName, "eraseStatus: " + ByteUtils.bytesToHex(eraseStatus));
        //update erase status to dataBlocks
        erasedBlocks = 0;
        // Only bits present in the length, the bitmap and the block list are read. For example, 16
        // bits, 3 status bytes (24 bits) and 10 blocks read 10 bits. Blocks past that keep their
        // previous acked flag.
        int bitNum = Math.min(totalBitNum, Math.min(eraseStatusSizeInt * 8, dataBlocks.size()));
        for (int i = 0; i < bitNum; i++) {
            int index = i / 8;
            // Bits are read most significant first, so block 9 uses byte 1 with mask 0x40.
            int bit = 0x80 >> (i % 8);
            boolean acked = (eraseStatus[index] & bit) == bit;
            dataBlocks.get(i).acked = acked;
            erasedBlocks = acked ? erasedBlocks + 1 : erasedBlocks;
        }
        for(int i = 0; i < eraseStatusSizeInt; i++) {
            logger.d(stageName, "eraseStatus: " + Integer.toBinaryString(eraseStatus[i] & 0xff).replace(' ', '0'));
        }
        // The comparison uses the full list size, so a bitmap that covers fewer bits than there
        // are blocks never sets the skip.
        if (erasedBlocks == dataBlocks.size()) {
            skipType = ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages;
        }
        //update command status
        RacePacket cmd = cmdPackets.get(stageName);
        if (cmd != null) {
            if (status == 0 || status == -48 || status == -47) {
                logger.d(stageName, "cmd success");
                cmd.setStatus(PacketStatusEnum.Success);
                // On success the shared block list is reversed in place, so later stages see it
                // last block first.
                Collections.reverse(dataBlocks);
            } else {
                logger.d(stageName, "cmd error");
                cmd.setStatus(PacketStatusEnum.Error);
            }
            return cmd.getStatus();
        }
        return PacketStatusEnum.Sent;
    }

    /**
     * Marks the tracked command Error, or reports Sent when nothing is registered under stageName.
     */
    private PacketStatusEnum setCmdError() {
        RacePacket cmd = cmdPackets.get(stageName);
        if (cmd != null) {
            logger.d(stageName, "cmd error");
            cmd.setStatus(PacketStatusEnum.Error);
            return cmd.getStatus();
        }
        return PacketStatusEnum.Sent;
    }

    @Override
    public void sendErasePackets() {
        //get start address
        int startAddress = ByteUtils.bytesToInt(twsStages[0].address);
        //get the bin data
        InputStream is = dataStream;
        //blocks read from the bin
        LinkedList<DataBlock> dataBlocks = new LinkedList<>();
        // One 4096-byte buffer is read into and handed to every DataBlock, together with the count
        // that read returned.
        byte[] data = new byte[0x1000];
        Arrays.fill(data, (byte) 0xFF);
        try {
            int currentOffset = 0;
            int len = 0;
            while ((len = is.read(data)) != -1) {
                //value from bin, write to dataBlocks
                currentOffset += 0x1000;
                byte[] addr = ByteUtils.intToBytes(startAddress);
                String addrHex = ByteUtils.bytesToHex(addr);
                dataBlocks.add(new DataBlock(addr, data, len));
                startAddress += 0x1000;
            }
            // Replaces the list shared by all stages; the local variable shadows the inherited
            // name.
            FotaStage.dataBlocks = dataBlocks;
            //total length of the read data
            byte[] logbSize = ByteUtils.intToBytes(currentOffset);
            ByteArrayOutputStream partData = new ByteArrayOutputStream();
            //partition amount
            partData.write(twsStages.length);
            //partition header, size
            for (int i = 0; i < twsStages.length; i++) {
                partData.write(twsStages[i].partitionId);
                partData.write(twsStages[i].partitionState);
                partData.write(twsStages[i].address);
                partData.write(logbSize);
            }
            //prepare get erase status command
            byte[] logBdata = partData.toByteArray();
            RacePacket cmd = new RacePacket(
                    (byte) 0x5A,
                    0x0433);
            cmd.setPayload(logBdata);
            onCmdSent(cmd);
            // The stream is closed only after the command is queued. An exception at any step
            // reports EXCEPTION and skips the counter updates below.
            dataStream.close();
        } catch (Exception e) {
            listenerMgr.notifyErrorMessage(stageEnum, FotaErrorEnum.EXCEPTION, e.getMessage());
            return;
        }
        totalPackets = cmdQueue.size();
        completedPackets = 0;
        sentCounts[partnerId] = FotaStage.dataBlocks.size();
        ackCounts[partnerId] = sentCounts[partnerId] * 16;
    }

    @Override
    protected void onCmdSent(RacePacket cmd) {
        cmdQueue.offer(cmd);
        cmdPackets.put(stageName, cmd);
        // Sending also sets the shared agentPartner to AGENT.
        fotaData.agentPartner = AgentPartnerEnum.AGENT;
    }
}
