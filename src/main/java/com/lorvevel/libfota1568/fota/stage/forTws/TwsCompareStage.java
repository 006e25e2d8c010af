/*
 * Checks which firmware ranges both earbuds of a TWS pair already hold, so that later update
 * stages can be skipped. start splits the shared FotaStage entry maps into role 0x00 and role
 * 0x01. For each role, queueRole queues one PartitionPacket for the last not-erased entry
 * (partition 2) and one for the entries before it (partition 1), recording the expected SHA-256 of
 * each. handleResponse stores the digest the device reports for each queried range, matched by a
 * hex key of address plus role. Once every packet has a reply, isCompleted compares expected and
 * reported digests per role through getSkipType and merges both results into the stage's skip
 * type.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage.SKIP_TYPE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import packet.PartitionPacket;
import util.ArrayUtils;
import util.ByteUtils;
import util.DigestUtils;

public class TwsCompareStage extends FotaStage {

    /**
     * Keyed by role byte; each value is the hex address of the partition's first entry followed by
     * the hex role, the same string handleResponse builds from a reply.
     */
    private HashMap<Byte, String> partition1Keys;
    private HashMap<Byte, String> partition2Keys;

    /**
     * The entries that make up partition 1 for each role; getSkipType clears needCompare on all of
     * them when the partition 1 digest matches.
     */
    private HashMap<Byte, ArrayList<FotaStage.Entry>> partition1Entries;
    /**
     * Holds the partition 2 entry per role, while lastEntries holds the final entry of the list,
     * erased or not; getSkipType compares their addresses to decide between All_stages and
     * Erase_stages.
     */
    private HashMap<Byte, FotaStage.Entry> lastNotErasedEntries;
    private HashMap<Byte, FotaStage.Entry> lastEntries;

    /**
     * Expected digests: partition 2 uses the entry's targetSha256, and partition 1 uses a SHA-256
     * computed over the concatenated content; the real maps hold what the device reported.
     */
    private HashMap<Byte, byte[]> partition1Digests;
    private HashMap<Byte, byte[]> partition2Digests;
    private HashMap<Byte, byte[]> realPartition1Digests;
    private HashMap<Byte, byte[]> realPartition2Digests;

    /**
     * These counters only feed the "Comparing: n / m" progress log.
     */
    private int totalCount = 0;
    private int doneCount = 0;

    public TwsCompareStage(RaceFotaManager manager) {
        super(manager);
        this.commandId = 0x0431;
        this.raceType = 0x5D;
        this.name = "24_TwsCompare";
    }

    /**
     * start calls this only when entries.get(0) is not erased, so a partition 2 entry is always
     * found here.
     */
    private void queueRole(Byte role, ArrayList<FotaStage.Entry> entries) {
        int partitionCount = entries.size();

        lastEntries.put(role, entries.get(partitionCount - 1));

        int theLastNotErasedIndex = -1;
        // The scan runs from the end, so erased entries in the middle do not stop it; for entries
        // [A, B erased, C, D erased] the index is 2 and partition 2 is C.
        for (int i = partitionCount - 1; i >= 0; i--) {
            if (!entries.get(i).erased) {
                theLastNotErasedIndex = i;
                break;
            }
        }
        logger.d(name, "state = theLastNotErasedIndex: " + theLastNotErasedIndex);

        if (theLastNotErasedIndex >= 0) {
            // Partition 2 is the last not-erased entry
            FotaStage.Entry entry = entries.get(theLastNotErasedIndex);
            lastNotErasedEntries.put(role, entry);

            byte[] addrBytes = entry.address;
            String addr = ByteUtils.bytesToHexString(addrBytes);

            // The key joins the hex address and the hex role, so handleResponse can find the
            // packet from a reply and tell partition 1 apart from partition 2.
            partition2Keys.put(role, addr + ByteUtils.byteToHexString(role));
            partition2Digests.put(role, entry.targetSha256);
            byte[] byteLenBytes = ByteUtils.intToBytes(entry.length);
            logger.d(name, "state = target role: " + ByteUtils.byteToHexString(role));
            logger.d(name, "state = target sha256_2_addr: " + ByteUtils.bytesToHexString(addrBytes));
            logger.d(name, "state = target sha256_2_byteLen: " + ByteUtils.bytesToHexString(byteLenBytes));
            logger.d(name, "state = target targetSHA256_2: " + ByteUtils.bytesToHexString(entry.targetSha256));

            PartitionPacket partitionPacket = new PartitionPacket(
                    role,
                    this.manager.getAgentRoleCode(),
                    addrBytes,
                    byteLenBytes
            );
            sendQueue.offer(partitionPacket);
            // packets uses the same key string, so isCompleted can wait until every queued range
            // has been answered.
            packets.put(partition2Keys.get(role), partitionPacket);
        }

        // Only an index above 0 leaves entries in front of partition 2; with index 0 there is no
        // partition 1, and getSkipType judges the role on partition 2 alone.
        if (theLastNotErasedIndex > 0) {
            // Partition 1 covers the entries before the last not-erased one
            partition1Entries.put(role, new ArrayList<>());
            byte[] contentBytes = new byte[0];
            for (int i = 0; i < theLastNotErasedIndex; i++) {
                FotaStage.Entry entry = entries.get(i);
                // The loop stops at the first erased entry, so in the example above partition 1
                // holds only A; the query starts at entries.get(0).address and spans the summed
                // lengths.
                if (entry.erased) break;

                partition1Entries.get(role).add(entry);
                contentBytes = ArrayUtils.concat(contentBytes, entry.content);
            }
            byte[] sha256DigestBytes = DigestUtils.sha256(contentBytes);
            partition1Digests.put(role, sha256DigestBytes);

            byte[] addrBytes = entries.get(0).address;
            String addr = ByteUtils.bytesToHexString(addrBytes);

            partition1Keys.put(role, addr + ByteUtils.byteToHexString(role));
            int accumulatedLength = 0;
            for (FotaStage.Entry oneEntry : partition1Entries.get(role)) {
                accumulatedLength += oneEntry.length;
            }
            // When the lengths sum to 0, no query is sent and both the expected and the real
            // digest become empty arrays, so getSkipType treats partition 1 as matched.
            if (accumulatedLength == 0) {
                partition1Digests.put(role, new byte[0]);
                realPartition1Digests.put(role, new byte[0]);
                return;
            }
            byte[] byteLenBytes = ByteUtils.intToBytes(accumulatedLength);
            PartitionPacket partitionPacket = new PartitionPacket(
                    role,
                    this.manager.getAgentRoleCode(),
                    addrBytes,
                    byteLenBytes
            );
            sendQueue.offer(partitionPacket);
            packets.put(partition1Keys.get(role), partitionPacket);
            logger.d(name, "state = target role: " + ByteUtils.byteToHexString(role));
            logger.d(name, "state = target sha256_1_addr: " + ByteUtils.bytesToHexString(addrBytes));
            logger.d(name, "state = target sha256_1_byteLen: " + ByteUtils.bytesToHexString(byteLenBytes));
            logger.d(name, "state = target targetSHA256_1: " + ByteUtils.bytesToHexString(partition1Digests.get(role)));
        }

    }

    @Override
    public boolean handleResponse(int packetId, byte[] response, byte status, int raceType) {
        // Only replies with race type 0x5D and status 0 are accepted; anything else returns false
        // and is not counted.
        if (raceType != 0x5D) {
            logger.d(name, "state = raceType: " + raceType);
            return false;
        }
        if (status != 0) {
            return false;
        }
        // Reply layout: storage type at byte 7, role at 8, a 4-byte address at 9, a 4-byte length
        // at 13 and the 32-byte digest at 17, so the response must be at least 49 bytes long.
        byte storageType = response[7];
        byte role = response[8];
        byte[] addr = new byte[4];
        System.arraycopy(response, 9, addr, 0, 4);
        byte[] len = new byte[4];
        System.arraycopy(response, 13, len, 0, 4);
        byte[] sha256 = new byte[32];
        System.arraycopy(response, 17, sha256, 0, 32);

        logger.d(name, "state = resp storageType " + ByteUtils.byteToHexString(storageType));
        logger.d(name, "state = resp role: " + ByteUtils.byteToHexString(role));
        logger.d(name, "state = resp partitionAddress: " + ByteUtils.bytesToHexString(addr));
        logger.d(name, "state = resp partitionLength: " + ByteUtils.bytesToHexString(len));
        logger.d(name, "state = resp sha256: " + ByteUtils.bytesToHexString(sha256));

        String addrStr = ByteUtils.bytesToHexString(addr) + ByteUtils.byteToHexString(role);
        RacePacket packet = packets.get(addrStr);
        if (packet != null) {
            // A second reply for a packet already marked received returns false, so doneCount
            // counts each range once.
            if (packet.isReceived()) return false;
            packet.markReceived();
            this.doneCount++;
            logger.d(name, "state = " + String.format("Comparing: %d / %d", this.doneCount, this.totalCount));
        }

        // A reply whose key matches neither partition of its role still returns true but is stored
        // nowhere.
        if (addrStr.equals(partition1Keys.get(role))) {
            realPartition1Digests.put(role, sha256);
        } else if (addrStr.equals(partition2Keys.get(role))) {
            realPartition2Digests.put(role, sha256);
        } else {
            return true;
        }
        return true;
    }

    @Override
    public void onStart() {
        logger.d("", "fota_step = TWS Compare Partition");

        // Every map is rebuilt on each start, so results from an earlier run cannot mix into this
        // comparison.
        partition1Keys = new HashMap<>();
        partition2Keys = new HashMap<>();

        partition1Entries = new HashMap<>();
        lastNotErasedEntries = new HashMap<>();
        lastEntries = new HashMap<>();

        partition1Digests = new HashMap<>();
        partition2Digests = new HashMap<>();
        realPartition1Digests = new HashMap<>();
        realPartition2Digests = new HashMap<>();

        byte[] blank256Bin = new byte[4096];
        Arrays.fill(blank256Bin, (byte) 0xFF);

        try {
            ArrayList<Entry> leftEntries;
            ArrayList<Entry> rightEntries;

            // Which of firstEntries and secondEntries becomes role 0x00 depends on whether the
            // agent is the right earbud; the values are copied in map iteration order.
            if (manager.isAgentRight()) {
                leftEntries = new ArrayList<FotaStage.Entry>(FotaStage.firstEntries.values());
                rightEntries = new ArrayList<FotaStage.Entry>(FotaStage.secondEntries.values());
            } else {
                leftEntries = new ArrayList<FotaStage.Entry>(FotaStage.secondEntries.values());
                rightEntries = new ArrayList<FotaStage.Entry>(FotaStage.firstEntries.values());
            }

            // A role whose first entry is erased gets no queries; getSkipType then finds no
            // partition 2 digest and returns Erase_stages for it.
            if (!leftEntries.get(0).erased)
                queueRole((byte)0x00, leftEntries);

            if (!rightEntries.get(0).erased)
                queueRole((byte)0x01, rightEntries);

        } catch (Exception ex) {
            // An exception, such as get(0) on an empty list, is logged, and start returns before
            // totalCount is set.
            logger.e(ex);
            return;
        }

        totalCount = this.sendQueue.size();
        doneCount = 0;
    }

    @Override
    public boolean isCompleted() {
        // Returning false keeps the stage open until every packet in packets has a reply.
        for (RacePacket p : packets.values()) {
            if (!p.isReceived()) return false;
        }

        // Compare the digest for TWS
        SKIP_TYPE agentSkipType = getSkipType((byte) 0x00);
        SKIP_TYPE clientSkipType = getSkipType((byte) 0x01);
        // The manager gets the client role's own result, while the merged result goes to
        // this.skipType.
        manager.setSkipType(clientSkipType);
        logger.d(this.name, "state = agentSkipType: " + agentSkipType.toString());
        logger.d(this.name, "state = clientSkipType: " + clientSkipType.toString());

        // Agent All_stages gives All_stages. Otherwise, a client result of All_stages or
        // Erase_stages gives Erase_stages if the agent also got Erase_stages, and
        // Client_Erase_stages if not. Every other case keeps Sinlge_StateUpdate_stages.
        this.skipType = SKIP_TYPE.Sinlge_StateUpdate_stages;
        if (agentSkipType == SKIP_TYPE.All_stages) {
            this.skipType = SKIP_TYPE.All_stages;
        } else if (clientSkipType == SKIP_TYPE.All_stages || clientSkipType == SKIP_TYPE.Erase_stages) {
            if (agentSkipType == SKIP_TYPE.Erase_stages) {
                this.skipType = SKIP_TYPE.Erase_stages;
            } else {
                this.skipType = SKIP_TYPE.Client_Erase_stages;
            }
        }
        if (clientSkipType == SKIP_TYPE.All_stages)
            RaceFotaManager.currentPartner = AgentPartnerEnum.PARTNER;
        return true;
    }


    /**
     * No partition 2 digest gives Erase_stages. Partition 2 matched with no partition 1 also gives
     * Erase_stages. If both match, the result is All_stages when partition 2 is the list's final
     * entry and Erase_stages otherwise. Any mismatch gives None. For example, [A, B, C erased]
     * with both digests matching gives Erase_stages, because C's address differs from B's. Matched
     * entries have needCompare cleared along the way.
     */
    SKIP_TYPE getSkipType(Byte whichRole) {
        logger.d(this.name, "function = getSkipType; role:" + whichRole);
        SKIP_TYPE result = SKIP_TYPE.None;
        if (partition2Digests.containsKey(whichRole)) {
            logger.d(this.name, "state = mTargetSHA256_2_" + whichRole + ByteUtils.bytesToHexString(partition2Digests.get(whichRole)));
            logger.d(this.name, "state = mRealSHA256_2" + whichRole + ByteUtils.bytesToHexString(realPartition2Digests.get(whichRole)));
            if (Arrays.equals(partition2Digests.get(whichRole), realPartition2Digests.get(whichRole))) {
                lastNotErasedEntries.get(whichRole).needCompare = false;
            }
            if (!partition1Digests.containsKey(whichRole)) {
                if (!lastNotErasedEntries.get(whichRole).needCompare)
                    result = SKIP_TYPE.Erase_stages;
            } else {
                logger.d(this.name, "state = mTargetSHA256_1: " + ByteUtils.bytesToHexString(partition1Digests.get(whichRole)));
                logger.d(this.name, "state = mRealSHA256_1: " + ByteUtils.bytesToHexString(realPartition1Digests.get(whichRole)));
                if (Arrays.equals(partition1Digests.get(whichRole), realPartition1Digests.get(whichRole))) {
                    for (Entry entry : partition1Entries.get(whichRole)) {
                        entry.needCompare = false;
                    }
                    if (!lastNotErasedEntries.get(whichRole).needCompare) {
                        if (Arrays.equals(lastEntries.get(whichRole).address, lastNotErasedEntries.get(whichRole).address)) {
                            result = SKIP_TYPE.All_stages;
                        } else {
                            result = SKIP_TYPE.Erase_stages;
                        }
                    }
                }
            }
        } else {
            result = SKIP_TYPE.Erase_stages;
        }
        return result;
    }

}
