/*
 * Runs a paged TWS digest comparison: for each role it queries the last entry of the leading run
 * of not-erased entries and, separately, each page-sized group of entries before it. start builds
 * the query packets through queueRole into pendingPackets and moves them to sendQueue only after
 * both roles are done. handleResponse records reported digests under a StageKey of role and
 * address. Once every packet is answered, isCompleted derives a skip type per role in
 * getSkipTypeForRole and merges them into this stage's skip type.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage.SKIP_TYPE;
import com.lorvevel.libfota1568.fota.stage.StageKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import packet.PartitionPacket;
import util.ArrayUtils;
import util.ByteUtils;
import util.DigestUtils;

public class TwsCompareExtStage extends FotaStage {

    /**
     * Keyed by StageKey, with the role as a decimal string and the address as hex. groupEntries
     * and groupTargetDigests describe the page groups; groupLastEntry and groupLastTargetDigests
     * describe the single last not-erased entry.
     */
    private HashMap<StageKey, ArrayList<FotaStage.Entry>> groupEntries;
    private HashMap<StageKey, FotaStage.Entry> groupLastEntry;
    /**
     * The final entry of each role's list, erased or not, keyed by "0" or "1"; getSkipTypeForRole
     * compares its address with the last not-erased entry.
     */
    private HashMap<String, FotaStage.Entry> lastEntryByRole;

    private HashMap<StageKey, byte[]> groupTargetDigests;
    private HashMap<StageKey, byte[]> groupLastTargetDigests;

    /**
     * Digests reported by the device, filled by handleResponse into whichever map matches the
     * target map that holds the reply's key.
     */
    private HashMap<StageKey, byte[]> groupRealDigests;
    private HashMap<StageKey, byte[]> groupRealLastDigests;

    private int totalCount = 0;
    private int doneCount = 0;

    /**
     * Holds packets while both roles are being queued; start drains it into sendQueue in insertion
     * order.
     */
    protected Queue<RacePacket> pendingPackets;

    public TwsCompareExtStage(RaceFotaManager manager) {
        super(manager);
        this.commandId = 0x0431;
        this.raceType = 0x5D;
        this.name = "24_TwsCompareExt";
    }

    /**
     * start calls this only when entries.get(0) is not erased, so theLastNotErasedIndex is always
     * at least 0.
     */
    private void queueRole(Byte role, ArrayList<FotaStage.Entry> entries) {
        int entryCount = entries.size();

        this.lastEntryByRole.put(String.valueOf(role), entries.get(entryCount - 1));

        // begin to find the last entry not erased block
        int theLastNotErasedIndex = -1;
        // The forward scan stops at the first erased entry: [A, B, C erased, D] gives index 1, so
        // D is ignored and B becomes the last partition.
        for (int i = 0; i < entryCount; i++) {
            if (!entries.get(i).erased) {
                theLastNotErasedIndex = i;
            } else {
                // break the loop as soon as erased entry found
                break;
            }
        }
        logger.d(name, "variable = theLastNotErasedIndex: " + theLastNotErasedIndex);

        if (theLastNotErasedIndex >= 0) {
            // Partition 2 is the last not-erased entry
            FotaStage.Entry entry = entries.get(theLastNotErasedIndex);

            byte[] addrBytes = entry.address;
            byte[] byteLenBytes = ByteUtils.intToBytes(entry.length);

            String addr = ByteUtils.bytesToHexString(addrBytes);

            // The packets key is the hex address plus the hex role, the same string handleResponse
            // builds from a reply; the digest maps use a StageKey of that address and role
            // instead.
            String addrLenKey = addr + ByteUtils.byteToHexString(role);
            StageKey key = new StageKey();
            key.role = String.valueOf(role);
            key.address = ByteUtils.bytesToHexString(addrBytes);

            logger.d(name, "variable = target role: " + ByteUtils.byteToHexString(role));

            groupLastEntry.put(key, entry);
            groupLastTargetDigests.put(key, entry.targetSha256);

            PartitionPacket partitionPacket = new PartitionPacket(
                    role,
                    this.manager.getAgentRoleCode(),
                    addrBytes,
                    byteLenBytes
            );

            // queue for delayed dispatch for last partition
            this.pendingPackets.offer(partitionPacket);
            this.packets.put(addrLenKey, partitionPacket);
        }

        // With index 0 there are no entries in front, so no groups are made and getSkipTypeForRole
        // judges the role on the last entry alone.
        if (theLastNotErasedIndex > 0) {
            // Partition 1 covers the entries before the last not-erased one, grouped by page
            ArrayList<FotaStage.Entry> pagedPartitionEntries = new ArrayList<>();
            byte[] sumBytes = new byte[0];
            // pageCount is the number of entries per group. With imageSize 16384 it is 4, and
            // index 9 gives groups of entries 0–3, 4–7 and 8, the last closed early by i ==
            // theLastNotErasedIndex - 1. An imageSize below 4096 makes pageCount 0, so the modulo
            // throws ArithmeticException, which start catches and logs.
            int pageCount = FotaStage.BLOCK_SIZE / 4096;

            StageKey key = null;

            for (int i = 0; i < theLastNotErasedIndex; i++) {

                FotaStage.Entry entry = entries.get(i);
                int reminder = i % pageCount;

                if (reminder == 0) {
                    // for each new pagedPartition, reset the list and sum byte stream
                    // And parse an updated key, so it can act like an address key
                    pagedPartitionEntries = new ArrayList<>();
                    sumBytes = new byte[0];
                    key = new StageKey();
                    key.address = ByteUtils.bytesToHexString(entry.address);
                    key.role = String.valueOf(role);
                }

                // The forward scan guarantees that every entry before the index is not erased, so
                // this check keeps all of them.
                if (!entry.erased) {
                    pagedPartitionEntries.add(entry);
                    sumBytes = ArrayUtils.concat(sumBytes, entry.content);
                }

                // A group is stored when its last slot is filled or the prefix ends, with the
                // SHA-256 of its concatenated contents as the expected digest; its key carries the
                // address of the group's first entry.
                if ((reminder == pageCount - 1) || (i == theLastNotErasedIndex - 1)) {
                    // All page is collected
                    groupEntries.put(key, pagedPartitionEntries);
                    byte[] sha256DigestBytes = DigestUtils.sha256(sumBytes);
                    groupTargetDigests.put(key, sha256DigestBytes);
                }

            }

            // When this runs for role 0x01, groupEntries also holds role 0x00's groups, so keys
            // are filtered by role; insertion order keeps the packets in page order.
            for (StageKey oneKey : groupEntries.keySet()) {
                if (!oneKey.role.equals(String.valueOf(role)))
                    continue;

                ArrayList<FotaStage.Entry> groupEntryList = groupEntries.get(oneKey);

                if (groupEntryList.size() > 0) {
                    // Each query starts at the group's first entry address and covers the sum of
                    // its entry lengths.
                    byte[] addrBytes = groupEntryList.get(0).address;
                    int accumulatedLength = 0;
                    for (FotaStage.Entry oneEntry : groupEntryList) {
                        accumulatedLength += oneEntry.length;
                    }
                    byte[] byteLenBytes = ByteUtils.intToBytes(accumulatedLength);
                    String addrLenKey = ByteUtils.bytesToHexString(addrBytes) + ByteUtils.byteToHexString(role);

                    logger.d(name, "variable = target role: " + ByteUtils.byteToHexString(role));

                    PartitionPacket partitionPacket = new PartitionPacket(
                            role,
                            this.manager.getAgentRoleCode(),
                            addrBytes,
                            byteLenBytes
                    );

                    // Queue for dispatch in delay
                    this.pendingPackets.offer(partitionPacket);
                    this.packets.put(addrLenKey, partitionPacket);
                }
            }
        }
    }

    @Override
    public boolean handleResponse(int packetId, byte[] response, byte status, int raceType) {
        if (raceType != 0x5D) {
            logger.d(name, "variable = raceType: " + raceType);
            return false;
        }
        if (status != 0) {
            return false;
        }
        // Reply layout: storage type at byte 7, role at 8, a 4-byte address at 9, a 4-byte length
        // at 13 and the 32-byte digest at 17; the response must hold at least 49 bytes.
        byte storageType = response[7];
        byte role = response[8];
        byte[] addr = new byte[4];
        System.arraycopy(response, 9, addr, 0, 4);
        byte[] len = new byte[4];
        System.arraycopy(response, 13, len, 0, 4);
        byte[] sha256 = new byte[32];
        System.arraycopy(response, 17, sha256, 0, 32);


        String addrLenKey = ByteUtils.bytesToHexString(addr) + ByteUtils.byteToHexString(role);
        StageKey key = new StageKey();
        key.address = ByteUtils.bytesToHexString(addr);
        key.role = String.valueOf(role);
        RacePacket packet = packets.get(addrLenKey);
        if (packet != null) {
            // A repeated reply for an answered packet returns false and is not counted again.
            if (packet.isReceived()) return false;
            packet.markReceived();
            this.doneCount++;
            logger.d(name, "state = " + String.format("Comparing: %d / %d", this.doneCount, this.totalCount));
        }

        // The StageKey decides whether the digest belongs to a page group or to the last entry; an
        // unknown key returns true but nothing is stored.
        if (groupTargetDigests.containsKey(key)) {
            groupRealDigests.put(key, sha256);
        } else if (groupLastTargetDigests.containsKey(key)) {
            groupRealLastDigests.put(key, sha256);
        } else {
            return true;
        }
        return true;
    }

    @Override
    public void onStart() {
        logger.d("", "fota_step = TWS Compare Partition");

        // LinkedHashMap keeps keys in insertion order, which fixes the packet order and which key
        // getSkipTypeForRole sees last.
        groupEntries = new LinkedHashMap<>();
        groupLastEntry = new LinkedHashMap<>();
        lastEntryByRole = new LinkedHashMap<>();

        groupTargetDigests = new LinkedHashMap<>();
        groupLastTargetDigests = new LinkedHashMap<>();

        groupRealDigests = new LinkedHashMap<>();
        groupRealLastDigests = new LinkedHashMap<>();

        pendingPackets = new ConcurrentLinkedQueue<>();

        byte[] blank256Bin = new byte[4096];
        Arrays.fill(blank256Bin, (byte) 0xFF);

        try {
            ArrayList<Entry> leftEntries;
            ArrayList<Entry> rightEntries;

            // Role 0x00 takes firstEntries when the agent is the right earbud and secondEntries
            // otherwise; role 0x01 gets the other map.
            if (this.manager.isAgentRight()) {
                leftEntries = new ArrayList<Entry>(FotaStage.firstEntries.values());
                rightEntries = new ArrayList<Entry>(FotaStage.secondEntries.values());
            } else {
                leftEntries = new ArrayList<Entry>(FotaStage.secondEntries.values());
                rightEntries = new ArrayList<Entry>(FotaStage.firstEntries.values());
            }

            // A role whose first entry is erased gets no queries and later evaluates to
            // Erase_stages.
            if (!leftEntries.get(0).erased)
                queueRole((byte)0x00, leftEntries);

            if (!rightEntries.get(0).erased)
                queueRole((byte)0x01, rightEntries);

        } catch (Exception ex) {
            // An exception is logged, and start returns before draining pendingPackets, so no
            // comparison packet reaches sendQueue.
            this.logger.e(ex);
            return;
        }

        // Move the pending packets to the send queue
        RacePacket p;

        // Draining only after both roles are queued puts role 0x00's packets ahead of role 0x01's,
        // with each role's last-entry query first.
        while (true) {
            p = this.pendingPackets.poll();
            if (p == null) break;
            this.sendQueue.add(p);
        }

        // totalCount is taken after the drain and serves as the denominator of the progress log.
        totalCount = this.sendQueue.size();
        doneCount = 0;
    }

    @Override
    public boolean isCompleted() {
        // The stage stays open until every packet in packets is marked received.
        for (RacePacket p : packets.values()) {
            if (!p.isReceived()) return false;
        }

        // Compare the digest for TWS
        SKIP_TYPE agentSkipType = getSkipTypeForRole(String.valueOf(0x00));
        SKIP_TYPE clientSkipType = getSkipTypeForRole(String.valueOf(0x01));
        manager.setSkipType(clientSkipType);

        logger.d(this.name, "variable = agentSkipType: " + agentSkipType.toString());
        logger.d(this.name, "variable = clientSkipType: " + clientSkipType.toString());

        // Agent All_stages wins. Otherwise, a client All_stages or Erase_stages gives Erase_stages
        // when the agent also got Erase_stages, and Client_Erase_stages when it did not. All other
        // cases stay Sinlge_StateUpdate_stages.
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

        // When the client role needs nothing, currentPartner is switched to PARTNER.
        if (clientSkipType == SKIP_TYPE.All_stages) {
            RaceFotaManager.currentPartner = AgentPartnerEnum.PARTNER;
            logger.d(name, "state = client SKIP All_stages, variable = mProgressRoleIndex: " + RaceFotaManager.currentPartner.toString());
        }

        logger.d(name, "variable = mSkipType: " + this.skipType.toString());

        return true;
    }


    /**
     * No last-entry key gives Erase_stages. A matched last entry with no groups also gives
     * Erase_stages. When every group and the last entry match, the result is All_stages if the
     * last entry is also the list's final entry, and Erase_stages otherwise. Any mismatch leaves
     * None.
     */
    private SKIP_TYPE getSkipTypeForRole(String whichRole) {
        SKIP_TYPE result = SKIP_TYPE.None;

        List<StageKey> mapKeyListTargetSha2 = new ArrayList<>();
        List<StageKey> mapKeyListTargetSha1 = new ArrayList<>();

        StageKey keyLast = new StageKey();
        for (StageKey oneKey : groupLastTargetDigests.keySet()) {
            if (oneKey.role.equals(whichRole)) {
                mapKeyListTargetSha2.add(oneKey);
                // keyLast ends as the last matching key in insertion order; queueRole stores one
                // last-entry key per role, so it is that role's key.
                keyLast = oneKey;
            }
        }

        if (mapKeyListTargetSha2.size() == 0) {
            logger.d(name, "variable = mapKeyListTargetSha2.size() is 0");
            result = SKIP_TYPE.Erase_stages;

        } else {
            for (StageKey oneKey : groupTargetDigests.keySet()) {
                if (oneKey.role.equals(whichRole)) {
                    mapKeyListTargetSha1.add(oneKey);
                }
            }
            boolean isMatchedLast = true;

            for (StageKey key : mapKeyListTargetSha2) {
                // A mismatch does not stop the loop, so every matching last entry still has
                // needCompare cleared.
                if (Arrays.equals(groupLastTargetDigests.get(key), groupRealLastDigests.get(key))) {
                    // flag that it does not need compare again, as sha digest matched
                    groupLastEntry.get(key).needCompare = false;
                } else {
                    isMatchedLast = false;
                }
            }

            // A mismatched last entry with no groups falls to the else branch, where isMatchedLast
            // stays false and the result remains None.
            if (isMatchedLast && mapKeyListTargetSha1.size() == 0) {
                logger.d(name, "state = mapKeyListTargetSha1.size() is 0");
                result = SKIP_TYPE.Erase_stages;

            } else {

                boolean isMatched = true;
                for (StageKey key : mapKeyListTargetSha1) {
                    // A matching group clears needCompare on each of its entries, even when other
                    // groups differ.
                    if (Arrays.equals(groupTargetDigests.get(key), groupRealDigests.get(key))) {
                        // flag for each entry that it does not need compare again, as sha digest matched
                        for (FotaStage.Entry oneEntry : groupEntries.get(key)) {
                            oneEntry.needCompare = false;
                        }
                    } else {
                        isMatched = false;
                    }
                }

                if (isMatched && isMatchedLast) {

                    // Example: [A, B, C, D erased] with all digests matching gives Erase_stages,
                    // because D's address differs from C's; a list with no erased entry gives
                    // All_stages.
                    if (Arrays.equals(lastEntryByRole.get(whichRole).address, groupLastEntry.get(keyLast).address)) {
                        result = SKIP_TYPE.All_stages;
                    } else {
                        result = SKIP_TYPE.Erase_stages;
                    }
                }
            }
        }
        return result;
    }

}
