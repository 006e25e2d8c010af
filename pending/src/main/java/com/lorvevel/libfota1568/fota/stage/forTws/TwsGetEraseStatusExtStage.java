package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;

import commands.PartitionEraseCommand;
import utils.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class TwsGetEraseStatusExtStage extends FotaStage {
    private int initialQueuedSize =  0;
    private int completedCount = 0;

    private int agentPartitionCount;
    private int partnerPartitionCount;

    private int agentErasedCount;
    private int partnerErasedCount;

    private int agentEraseBytes;
    private int partnerEraseBytes;

    private ByteArrayOutputStream agentEraseStatusStream = new ByteArrayOutputStream();
    private ByteArrayOutputStream partnerEraseStatusStream = new ByteArrayOutputStream();

    public TwsGetEraseStatusExtStage(RaceFotaManager manager) {
        super(manager);
        raceCommandId = 0x433;
        raceType = 0x5D;
        tag = "23_TwsGetEraseStatusExt";
    }

    private void updateErasedPartitions(byte role, int size, byte[] status) {
        logger.d(tag, "state = " + "role:" + role + "; isRight:" + manager.isAgentRight());
        HashMap<String, PartitionEntry> fotaPartitions;
        if (role == 0x0 ^ manager.isAgentRight()) { // left: agent while the agent is not right, or partner while the agent is right
            fotaPartitions = leftPartitions;
        } else fotaPartitions = rightPartitions;

        ArrayList<PartitionEntry> partitions = new ArrayList<>(fotaPartitions.values());
        int erasedCount = 0;
        int bitCount = Math.min(size, Math.min(status.length * 8, partitions.size()));

        for (int bitIndex = 0; bitIndex < bitCount; bitIndex++) {
            int byteIndex     = bitIndex / 8;
            int bitOffset     = bitIndex % 8;
            int bitMask       = 0x80 >> bitOffset;

            boolean isErased = (status[byteIndex] & bitMask) == bitMask;
            partitions.get(bitIndex).erased = isErased;
            if (isErased) erasedCount++;
            logger.d(tag, "state = partition " + String.valueOf(bitIndex) + " isErased: " + String.valueOf(isErased));
        }

        if (role == 0x0) { // agent
            agentPartitionCount = fotaPartitions.size();
            agentErasedCount = erasedCount;
        }
        else {
            partnerPartitionCount = fotaPartitions.size();
            partnerErasedCount = erasedCount;
        }
    }

    @Override
    public boolean onResponse(int command, byte[] data, byte raceId, int raceType) {
        if (raceType == 0x5D) {
            if (raceId == (byte) 0x0) {
                byte aro = data[7];
                byte aro_role = data[8];
                byte[] partition_address = new byte[4];
                System.arraycopy(data, 9, partition_address, 0, 4);
                byte[] partition_length = new byte[4];
                System.arraycopy(data, 13, partition_length, 0, 4);
                byte[] erase_status_size = new byte[2];
                System.arraycopy(data, 17, erase_status_size, 0, 2);
                byte[] erase_status = new byte[Converter.bytesToU16(erase_status_size[1], erase_status_size[0])];
                System.arraycopy(data, 19, erase_status, 0, erase_status.length);

                logger.d(tag, "variable = role: " + Converter.byteToHexString(aro_role));
                logger.d(tag, "variable = partitionAddress: " + Converter.bytesToHexString(partition_address));
                logger.d(tag, "variable = partitionLength: " + Converter.bytesToHexString(partition_length));
                int totalBitNum = Converter.bytesToInt(partition_length) / 0x1000;
                logger.d(tag, "variable = totalBitNum: " + String.valueOf(totalBitNum));
                logger.d(tag, "variable = eraseStatusSize: " + Converter.bytesToHexString(erase_status_size));
                logger.d(tag, "variable = eraseStatusByteLen: " + String.valueOf(Converter.bytesToU16(erase_status_size[1], erase_status_size[0])));
                logger.d(tag, "variable = eraseStatus: " + Converter.bytesToHexString(erase_status));

                String dataKey = Converter.bytesToHexString(partition_address) + Converter.byteToHexString(aro_role);

                RacePacket racePacket = packetMap.get(dataKey);

                if (racePacket != null) {
                    // response for this packet was already received
                    if (racePacket.isReceived()) {
                        return false;
                    }
                    racePacket.markReceived();
                    if (aro_role == 0x0) {// agent
                        this.agentEraseBytes += totalBitNum;
                        try {
                            this.agentEraseStatusStream.write(erase_status);
                        } catch (IOException e) {
                           logger.e(e);
                        }
                    }
                    else {
                        this.partnerEraseBytes += totalBitNum;
                        try {
                            this.partnerEraseStatusStream.write(erase_status);
                        } catch (IOException e) {
                            logger.e(e);
                        }
                    }
                    ++completedCount;
                    logger.d(tag, "state = " + String.format("GetPartitionEraseStatus: %d / %d", this.completedCount, this.initialQueuedSize));
                }
                return true;

            } else {
                return false;
            }
        }else{
            logger.d(tag, "variable = raceType: " + raceType);
            return false;
        }
    }

    @Override
    public void onStart() {
        logger.d("", "fota_step = TWS Get Partition Erase Status");

        InputStream isagent = manager.getAgentStream();
        InputStream ispartner = manager.getPartnerStream();
        leftPartitions = new LinkedHashMap<>();
        rightPartitions = new LinkedHashMap<>();
        loadPartitions(AgentPartnerEnum.AGENT, isagent, manager.isAgentRight() ? rightPartitions : leftPartitions);
        loadPartitions(AgentPartnerEnum.PARTNER, ispartner, manager.isAgentRight() ? leftPartitions : rightPartitions);

        initialQueuedSize = queue.size();
        completedCount = 0;

        firstCount = leftPartitions.values().size();// left
        leftStageCount = firstCount * 16;
        leftStageCount /= batchSize;
        if ((firstCount * 16 % batchSize) != 0) {
            leftStageCount += 1;
        }

        secondCount = rightPartitions.values().size();// right
        rightStageCount = secondCount * 16;
        rightStageCount /= batchSize;
        if ((secondCount * 16 % batchSize) != 0) {
            rightStageCount += 1;
        }

        logger.d(tag, "variable = mInitialQueuedSize: " + String.valueOf(this.initialQueuedSize));
    }

    @Override
    public boolean isCompleted() {
        for (RacePacket packet : packetMap.values()) {
            if (!packet.isReceived()) return false;
        }
        logger.d(tag, "state = all resp collected");

        updateErasedPartitions((byte) 0x0, this.agentEraseBytes, this.agentEraseStatusStream.toByteArray());
        updateErasedPartitions((byte) 0x1, this.partnerEraseBytes, this.partnerEraseStatusStream.toByteArray());

        ArrayList<PartitionEntry> agentPartitions = new ArrayList<>(leftPartitions.values());
        ArrayList<PartitionEntry> partnerPartitions = new ArrayList<>(rightPartitions.values());
        if (agentErasedCount == agentPartitionCount && partnerErasedCount == partnerPartitionCount) {
            // all partitions are already erased, so the compare and erase stages are skipped
            logger.d(tag, "state = SKIP_TYPE.CompareErase_stages");
            skipType = ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages;
            return true;
        } else if (agentPartitions.get(0).erased && partnerPartitions.get(0).erased) {
            logger.d(tag, "state = SKIP_TYPE.Compare_stages");
            skipType = ILorvevelFotaStage.SKIP_TYPE.Compare_stages;
            return true;
        }
        else return true;
    }

    void loadPartitions(AgentPartnerEnum stageEnum, InputStream is, LinkedHashMap<String, PartitionEntry> fotaPartitions) {

        int currentPartition;
        if(stageEnum == stageEnum.AGENT){
            currentPartition = manager.getAgentModuleId();
        }else{
            currentPartition = manager.getPartnerModuleId();
        }
        byte[] spare = new byte[4096];
        Arrays.fill(spare, (byte)0xFF);
        int totalLength = 0;

        try{
            int n;
            while ( (n = is.read(spare)) != -1 ) {
                totalLength += 4096;
                byte[] seqtmp = Converter.intToBytes(currentPartition);
                String seqString = Converter.bytesToHexString(seqtmp);
                fotaPartitions.put(seqString, new PartitionEntry(seqtmp, spare, n));
                currentPartition += 4096;
            }

            int partitionCount = totalLength / chunkSize;
            int restSpareLength = totalLength % chunkSize;
            byte[] sparetmp = Converter.intToBytes(chunkSize);
            byte[] restSpareBuffer = Converter.intToBytes(restSpareLength); // remainder smaller than one chunk

            if(stageEnum == stageEnum.AGENT){
                currentPartition = manager.getAgentModuleId();
            }else {
                currentPartition = manager.getPartnerModuleId();
            }
            for (int index = 0; index < partitionCount; index++) {

                byte[] seq = Converter.intToBytes(currentPartition);
                String partitionAddress = Converter.bytesToHexString(seq);
                String dataKey = partitionAddress + Converter.byteToHexString(stageEnum.getId());
                final PartitionEraseCommand packet = new PartitionEraseCommand(stageEnum.getId(), manager.getAgentRoleCode(), seq, sparetmp);
                queue.offer(packet);
                packetMap.put(dataKey, packet);
                currentPartition += chunkSize;
            }

            // remaining bytes that do not fill a whole chunk
            if (restSpareLength > 0) {

                byte[] seq = Converter.intToBytes(currentPartition);
                String partitionAddress = Converter.bytesToHexString(seq);
                String dataKey = partitionAddress + Converter.byteToHexString(stageEnum.getId());
                final PartitionEraseCommand packet = new PartitionEraseCommand(stageEnum.getId(), manager.getAgentRoleCode(), seq, restSpareBuffer);
                queue.offer(packet);
                packetMap.put(dataKey, packet);
            }
        } catch (IOException e){
            manager.notifyError(e.getMessage());
        }
    }
}
