/*
 * Single-request form of the TWS erase-status query: only the agent image is read, and one request
 * per side covers the whole image from the agent module address. onStart fills the left and right
 * maps with entries for the same 4096-byte blocks and queues the two requests. Each handleResponse
 * marks its request received and writes that reply's bitmap straight onto the map for its side.
 * isCompleted waits for both replies, then sets skipType from the erased counts.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;

import commands.PartitionEraseCommand;
import util.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class TwsGetEraseStatusStage extends FotaStage {

    /**
     * sendQueue size after onStart, used only in the progress log.
     */
    private int initialQueuedSize =  0;
    private int completedCount = 0;

    private int agentPartitionCount;
    private int partnerPartitionCount;

    private byte[] spareAgentBuffer;
    private byte[] sparePartnerBuffer;

    /**
     * Overwritten by each reply for that role, so they reflect the latest bitmap.
     */
    private int agentErasedCount;
    private int partnerErasedCount;

    /**
     * Keys of the two requests: hex of the agent module address followed by role 00 or 01, the
     * same format handleResponse builds from a reply.
     */
    private String agentKey;
    private String partnerKey;

    public TwsGetEraseStatusStage(RaceFotaManager manager) {
        super(manager);
        commandId = 0x433;
        raceType = 0x5D;
        name = "23_TwsGetEraseStatus";
    }

    /**
     * Reads the reply fields at fixed offsets (role 8, address 9, length 13, bitmap size 17,
     * bitmap from 19) and decodes the bitmap at once. A reply whose key matches no request is
     * still decoded; a reply for an already answered request returns false with nothing changed.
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
                byte[] erase_status = new byte[ByteUtils.bytesToU16(erase_status_size[1], erase_status_size[0])];
                System.arraycopy(data, 19, erase_status, 0, erase_status.length);

                logger.d(name, "state = role: " + ByteUtils.byteToHexString(aro_role));
                logger.d(name, "state = partitionAddress: " + ByteUtils.bytesToHexString(partition_address));
                logger.d(name, "state = partitionLength: " + ByteUtils.bytesToHexString(partition_length));
                // One bit per 4096-byte block, e.g. a length of 0x3000 gives 3 bits.
                int totalBitNum = ByteUtils.bytesToInt(partition_length) / 0x1000;
                logger.d(name, "state = totalBitNum: " + String.valueOf(totalBitNum));
                logger.d(name, "state = eraseStatusSize: " + ByteUtils.bytesToHexString(erase_status_size));
                logger.d(name, "state = eraseStatusByteLen: " + String.valueOf(ByteUtils.bytesToU16(erase_status_size[1], erase_status_size[0])));
                logger.d(name, "state = eraseStatus: " + ByteUtils.bytesToHexString(erase_status));

                String dataKey = ByteUtils.bytesToHexString(partition_address) + ByteUtils.byteToHexString(aro_role);
                logger.d(name, "state = mapKey: " + dataKey);

                RacePacket racePacket = packets.get(dataKey);

                if (racePacket != null) {
                    // response for this packet was already received
                    if (racePacket.isReceived()) {
                        return false;
                    }
                    racePacket.markReceived();
                    ++completedCount;
                    logger.d(name, "state = " + String.format("GetPartitionEraseStatus: %d / %d", this.completedCount, this.initialQueuedSize));
                }

                HashMap<String, Entry> fotaPartitions = null;
                // (role == 0) XOR isAgentRight: the agent while not right, or the partner while
                // the agent is right, selects secondEntries.
                if (aro_role == (byte) 0x0 ^ manager.isAgentRight()) { // left: agent while the agent is not right, or partner while the agent is right
                    fotaPartitions = secondEntries;
                } else fotaPartitions = firstEntries;

                ArrayList<Entry> partitions = new ArrayList<>(fotaPartitions.values());

                int erasedCount = 0;
                // Decoding stops at the smallest of the reported bit count, the bits present and
                // the entry count; bits are most significant first, so bit 9 is byte 1, mask 0x40.
                int bitCount = Math.min(totalBitNum, Math.min(erase_status.length * 8, partitions.size()));
                for (int bitIndex = 0; bitIndex < bitCount; bitIndex++) {
                    int byteIndex     = bitIndex / 8;
                    int bitOffset     = bitIndex % 8;
                    int bitMask       = 0x80 >> bitOffset;

                    boolean isErased = (erase_status[byteIndex] & bitMask) == bitMask;
                    partitions.get(bitIndex).erased = isErased;
                    if (isErased) erasedCount++;
                    logger.d(name, "state = partition " + String.valueOf(bitIndex) + " isErased: " + String.valueOf(isErased));
                }

                // update
                if (aro_role == 0x0) { // agent
                    agentPartitionCount = fotaPartitions.size();
                    agentErasedCount = erasedCount;
                }
                else {
                    partnerPartitionCount = fotaPartitions.size();
                    partnerErasedCount = erasedCount;
                }

                return true;

            } else {
                return false;
            }
        }else{
            logger.d(name, "state = raceType: " + raceType);
            return false;
        }
    }

    @Override
    public void onStart() {
        logger.d("", "fota_step = TWS Get Partition Erase Status");

        // Every entry and both requests start at the agent module id; the partner request reuses
        // that address and the agent's image length.
        int currentPartition = manager.getAgentModuleId();
        final byte[] seq = ByteUtils.intToBytes(currentPartition);
        String partitionAddress = ByteUtils.bytesToHexString(seq);

        InputStream is = manager.getAgentStream();
        secondEntries = new LinkedHashMap<>();
        firstEntries = new LinkedHashMap<>();
        byte[] spare = new byte[4096];
        Arrays.fill(spare, (byte)0xFF);
        int totalLength = 0;
        try {
            int n;
            while ( (n = is.read(spare)) != -1 ) {
                // Adds a full 4096 per read whatever n is, so a 10000-byte image read as 4096,
                // 4096 and 1808 asks about 12288 bytes.
                totalLength += 4096;
                byte[] seqtmp = ByteUtils.intToBytes(currentPartition);
                String seqString = ByteUtils.bytesToHexString(seqtmp);
                secondEntries.put(seqString, new Entry(seqtmp, spare, n));
                // Two separate Entry objects per address, so left and right keep their own erased
                // flags.
                firstEntries.put(seqString, new Entry(seqtmp, spare, n));

                currentPartition += 4096;
            }

            byte[] sparetmp = ByteUtils.intToBytes(totalLength);
            byte rlrole = (byte) 0x0; // agent

            agentKey = partitionAddress + ByteUtils.byteToHexString((byte)0);
            PartitionEraseCommand packet1 = new PartitionEraseCommand(rlrole, manager.getAgentRoleCode(), seq, sparetmp);
            sendQueue.offer(packet1);
            packets.put(agentKey, packet1);

            partnerKey = partitionAddress + ByteUtils.byteToHexString((byte)0x1);
            PartitionEraseCommand packet2 = new PartitionEraseCommand((byte) 0x1, manager.getAgentRoleCode(), seq, sparetmp);
            sendQueue.offer(packet2);
            packets.put(partnerKey, packet2); // to partner

        } catch (IOException e){
            // On a read error nothing is queued, and the method returns before the progress size
            // and stage counts are set.
            logger.e(e);
            return;
        }

        initialQueuedSize = sendQueue.size();
        completedCount = 0;

        // Both maps hold the same number of entries here, so the two stage counts match; each is
        // the ceiling of entries × 16 / BATCH_SIZE.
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

        logger.d(name, "state = mInitialQueuedSize: " + String.valueOf(this.initialQueuedSize));
    }

    /**
     * Returns false until both requests are answered. It then returns true, with skipType set to
     * CompareErase_stages when both sides report every entry erased, to Compare_stages when only
     * the first entry of each map is erased, and left unchanged otherwise.
     */
    @Override
    public boolean isCompleted() {
        for (RacePacket packet : packets.values()) {
            if (!packet.isReceived()) return false;
        }
        logger.d(name, "state = all resp collected");

        // agentPartitions is the left map and partnerPartitions the right one, whatever
        // isAgentRight says.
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
}
