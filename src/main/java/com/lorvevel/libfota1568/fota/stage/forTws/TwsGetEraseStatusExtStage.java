/*
 * Queries the agent and partner earbuds for the erase state of the flash their firmware images
 * will occupy, and decides whether later compare or erase stages can be skipped. onStart reads
 * each image stream into 4096-byte entries in a left and a right map, and queues one erase-status
 * request per chunkSize span. handleResponse matches each reply to its request by address plus
 * role and appends the reply's bitmap to that role's stream. Once every request is answered,
 * isCompleted maps those bits onto the entries and sets skipType.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;

import commands.PartitionEraseCommand;
import util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class TwsGetEraseStatusExtStage extends FotaStage {
    /**
     * Size of sendQueue right after onStart has loaded both images; used only as the denominator
     * in the progress log.
     */
    private int initialQueuedSize =  0;
    private int completedCount = 0;

    /**
     * Set by updateErasedPartitions to the entry count of the map chosen for each role, then
     * compared with the erased counts in isCompleted.
     */
    private int agentPartitionCount;
    private int partnerPartitionCount;

    private int agentErasedCount;
    private int partnerErasedCount;

    /**
     * Sum over answered replies of partition length / 0x1000, i.e. how many bits of each role's
     * combined bitmap are meaningful.
     */
    private int agentEraseBytes;
    private int partnerEraseBytes;

    /**
     * Erase bitmaps from replies for role 0 and for any other role, each appended whole in arrival
     * order; isCompleted reads each back as one bitmap.
     */
    private ByteArrayOutputStream agentEraseStatusStream = new ByteArrayOutputStream();
    private ByteArrayOutputStream partnerEraseStatusStream = new ByteArrayOutputStream();

    public TwsGetEraseStatusExtStage(RaceFotaManager manager) {
        super(manager);
        // handleResponse checks raceType 0x5D again itself before parsing.
        commandId = 0x433;
        raceType = 0x5D;
        name = "23_TwsGetEraseStatusExt";
    }

    /**
     * Decodes a role's combined bitmap onto its map entries in insertion order, bit i to the i-th
     * entry, and records the entry count and erased count for that role. Entries past bitCount
     * keep their earlier erased value and are not counted as erased, so the all-erased result
     * needs one bit per entry.
     */
    private void updateErasedPartitions(byte role, int size, byte[] status) {
        logger.d(name, "state = " + "role:" + role + "; isRight:" + manager.isAgentRight());
        HashMap<String, Entry> fotaPartitions;
        // == binds before ^, so this is (role == 0) XOR isAgentRight; onStart used the same rule
        // to pick the maps, so each role reads back the map its image was loaded into.
        if (role == 0x0 ^ manager.isAgentRight()) { // left: agent while the agent is not right, or partner while the agent is right
            fotaPartitions = secondEntries;
        } else fotaPartitions = firstEntries;

        ArrayList<Entry> partitions = new ArrayList<>(fotaPartitions.values());
        int erasedCount = 0;
        // Bounded by the reported bit count, the bits actually received and the entry count, so no
        // index runs past the status array or the list; e.g. size 5, 2 status bytes (16 bits) and
        // 12 entries decode 5 bits.
        int bitCount = Math.min(size, Math.min(status.length * 8, partitions.size()));

        for (int bitIndex = 0; bitIndex < bitCount; bitIndex++) {
            int byteIndex     = bitIndex / 8;
            int bitOffset     = bitIndex % 8;
            // Bits are read most significant first: bitIndex 10 is byte 1, offset 2, mask 0x20.
            int bitMask       = 0x80 >> bitOffset;

            boolean isErased = (status[byteIndex] & bitMask) == bitMask;
            partitions.get(bitIndex).erased = isErased;
            if (isErased) erasedCount++;
            logger.d(name, "state = partition " + String.valueOf(bitIndex) + " isErased: " + String.valueOf(isErased));
        }

        // Any nonzero role is stored as the partner.
        if (role == 0x0) { // agent
            agentPartitionCount = fotaPartitions.size();
            agentErasedCount = erasedCount;
        }
        else {
            partnerPartitionCount = fotaPartitions.size();
            partnerErasedCount = erasedCount;
        }
    }

    /**
     * Parses an erase-status reply at fixed offsets: role at 8, 4-byte address at 9, 4-byte length
     * at 13, 2-byte bitmap size at 17 and the bitmap from 19. Returns true for any status reply of
     * raceType 0x5D, even one matching no queued request, and false for a repeat of an answered
     * request, another raceId or another raceType.
     */
    @Override
    public boolean handleResponse(int command, byte[] data, byte raceId, int raceType) {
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
                // The bitmap length comes from the two size bytes, passed to bytesToU16 second
                // byte first; data must hold at least 19 plus that many bytes.
                byte[] erase_status = new byte[ByteUtils.bytesToU16(erase_status_size[1], erase_status_size[0])];
                System.arraycopy(data, 19, erase_status, 0, erase_status.length);

                logger.d(name, "variable = role: " + ByteUtils.byteToHexString(aro_role));
                logger.d(name, "variable = partitionAddress: " + ByteUtils.bytesToHexString(partition_address));
                logger.d(name, "variable = partitionLength: " + ByteUtils.bytesToHexString(partition_length));
                // One status bit per 4096-byte block: a length of 0x10000 gives 16 bits.
                int totalBitNum = ByteUtils.bytesToInt(partition_length) / 0x1000;
                logger.d(name, "variable = totalBitNum: " + String.valueOf(totalBitNum));
                logger.d(name, "variable = eraseStatusSize: " + ByteUtils.bytesToHexString(erase_status_size));
                logger.d(name, "variable = eraseStatusByteLen: " + String.valueOf(ByteUtils.bytesToU16(erase_status_size[1], erase_status_size[0])));
                logger.d(name, "variable = eraseStatus: " + ByteUtils.bytesToHexString(erase_status));

                // Same key format loadPartitions uses in packets, hex address followed by hex
                // role, so a reply finds the request for that address and side.
                String dataKey = ByteUtils.bytesToHexString(partition_address) + ByteUtils.byteToHexString(aro_role);

                RacePacket racePacket = packets.get(dataKey);

                if (racePacket != null) {
                    // response for this packet was already received
                    if (racePacket.isReceived()) {
                        return false;
                    }
                    racePacket.markReceived();
                    if (aro_role == 0x0) {// agent
                        // Bit counts and bitmaps accumulate across replies, so each role's bitmap
                        // grows with every chunk answered; a write failure is only logged.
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
                    logger.d(name, "state = " + String.format("GetPartitionEraseStatus: %d / %d", this.completedCount, this.initialQueuedSize));
                }
                return true;

            } else {
                return false;
            }
        }else{
            logger.d(name, "variable = raceType: " + raceType);
            return false;
        }
    }

    /**
     * Rebuilds both maps and queues the requests: left entries go to secondEntries and right ones
     * to firstEntries, according to isAgentRight.
     */
    @Override
    public void onStart() {
        logger.d("", "fota_step = TWS Get Partition Erase Status");

        InputStream isagent = manager.getAgentStream();
        InputStream ispartner = manager.getPartnerStream();
        secondEntries = new LinkedHashMap<>();
        firstEntries = new LinkedHashMap<>();
        loadPartitions(AgentPartnerEnum.AGENT, isagent, manager.isAgentRight() ? firstEntries : secondEntries);
        loadPartitions(AgentPartnerEnum.PARTNER, ispartner, manager.isAgentRight() ? secondEntries : firstEntries);

        // Taken after both images are loaded, so the progress log shows the total for both sides.
        initialQueuedSize = sendQueue.size();
        completedCount = 0;

        // Each stage count is the ceiling of entries × 16 / BATCH_SIZE: with 3 entries and a
        // BATCH_SIZE of 32, 48 / 32 = 1, plus 1 for the remainder, giving 2.
        firstCount = secondEntries.values().size();// left
        leftStageCount = firstCount * 16;
        leftStageCount /= BATCH_SIZE;
        if ((firstCount * 16 % BATCH_SIZE) != 0) {
            leftStageCount += 1;
        }

        secondCount = firstEntries.values().size();// right
        rightStageCount = secondCount * 16;
        rightStageCount /= BATCH_SIZE;
        if ((secondCount * 16 % BATCH_SIZE) != 0) {
            rightStageCount += 1;
        }

        logger.d(name, "variable = mInitialQueuedSize: " + String.valueOf(this.initialQueuedSize));
    }

    /**
     * Returns false until every registered request is marked received, then decodes both bitmaps
     * and returns true, setting skipType only when a skip applies. Each later call decodes again
     * from the same accumulated streams.
     */
    @Override
    public boolean isCompleted() {
        for (RacePacket packet : packets.values()) {
            if (!packet.isReceived()) return false;
        }
        logger.d(name, "state = all resp collected");

        updateErasedPartitions((byte) 0x0, this.agentEraseBytes, this.agentEraseStatusStream.toByteArray());
        updateErasedPartitions((byte) 0x1, this.partnerEraseBytes, this.partnerEraseStatusStream.toByteArray());

        // agentPartitions holds secondEntries and partnerPartitions firstEntries, so the second
        // test checks the first entry of the left and the right map; two empty maps satisfy the
        // first test, as both counts are zero.
        ArrayList<Entry> agentPartitions = new ArrayList<>(secondEntries.values());
        ArrayList<Entry> partnerPartitions = new ArrayList<>(firstEntries.values());
        if (agentErasedCount == agentPartitionCount && partnerErasedCount == partnerPartitionCount) {
            // all partitions are already erased, so the compare and erase stages are skipped
            logger.d(name, "state = SKIP_TYPE.CompareErase_stages");
            skipType = ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages;
            return true;
        } else if (agentPartitions.get(0).erased && partnerPartitions.get(0).erased) {
            logger.d(name, "state = SKIP_TYPE.Compare_stages");
            skipType = ILorvevelFotaStage.SKIP_TYPE.Compare_stages;
            return true;
        }
        else return true;
    }

    /**
     * Splits the image stream into 4096-byte entries keyed by hex address, starting at the role's
     * module id, then queues erase-status requests over the read length in chunkSize spans, each
     * registered in packets under address plus role id. A read error goes to manager.notifyError
     * and stops loading this image.
     */
    void loadPartitions(AgentPartnerEnum stageEnum, InputStream is, LinkedHashMap<String, Entry> fotaPartitions) {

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
                // Counts a full 4096 for every read whatever n is, so totalLength is the number of
                // reads × 4096; n itself is kept in the Entry.
                totalLength += 4096;
                byte[] seqtmp = ByteUtils.intToBytes(currentPartition);
                String seqString = ByteUtils.bytesToHexString(seqtmp);
                fotaPartitions.put(seqString, new Entry(seqtmp, spare, n));
                currentPartition += 4096;
            }

            // E.g. three reads give 12288; with a chunkSize of 8192 that is one full request plus
            // one for the 4096 left over.
            int partitionCount = totalLength / chunkSize;
            int restSpareLength = totalLength % chunkSize;
            byte[] sparetmp = ByteUtils.intToBytes(chunkSize);
            byte[] restSpareBuffer = ByteUtils.intToBytes(restSpareLength); // remainder smaller than one chunk

            // Restarts at the module id so request addresses line up with entry addresses.
            if(stageEnum == stageEnum.AGENT){
                currentPartition = manager.getAgentModuleId();
            }else {
                currentPartition = manager.getPartnerModuleId();
            }
            for (int index = 0; index < partitionCount; index++) {

                byte[] seq = ByteUtils.intToBytes(currentPartition);
                String partitionAddress = ByteUtils.bytesToHexString(seq);
                String dataKey = partitionAddress + ByteUtils.byteToHexString(stageEnum.getId());
                // Every request carries the agent's role code; the first argument picks the side
                // and the last gives the span length.
                final PartitionEraseCommand packet = new PartitionEraseCommand(stageEnum.getId(), manager.getAgentRoleCode(), seq, sparetmp);
                sendQueue.offer(packet);
                packets.put(dataKey, packet);
                currentPartition += chunkSize;
            }

            // remaining bytes that do not fill a whole chunk
            if (restSpareLength > 0) {

                byte[] seq = ByteUtils.intToBytes(currentPartition);
                String partitionAddress = ByteUtils.bytesToHexString(seq);
                String dataKey = partitionAddress + ByteUtils.byteToHexString(stageEnum.getId());
                final PartitionEraseCommand packet = new PartitionEraseCommand(stageEnum.getId(), manager.getAgentRoleCode(), seq, restSpareBuffer);
                sendQueue.offer(packet);
                packets.put(dataKey, packet);
            }
        } catch (IOException e){
            manager.notifyError(e.getMessage());
        }
    }
}
