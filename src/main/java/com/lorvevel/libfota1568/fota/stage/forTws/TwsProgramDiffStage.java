/*
 * Builds the same batched 256-byte page writes as TwsWriteFlashStage, but from the block map of
 * the opposite side, and counts batches in diffBatchCount. start pages and batches the blocks, and
 * sendBatch queues one write command per group keyed by its first page's address. handleResponse
 * marks matching commands received, and isCompleted waits until every keyed command has a reply.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import util.ByteUtils;
import util.FlashChecksum;
import util.PageUtil;

/**
 * Writes the blocks of the other side of the TWS pair as batched flash pages.
 */
public class TwsProgramDiffStage extends FotaStage {
    /**
     * Every log line of this stage uses this constant instead of the name field, which this
     * constructor does not set.
     */
    private final static String TAG = "FotaStage_22_TwsProgramDiffFotaStorageRelay";
    private static final int PAGE_SIZE = 256;

    private int totalPackets = 0;

    public TwsProgramDiffStage(RaceFotaManager fota) {
        super(fota);
        diffBatchCount = 0;
        commandId = 3329;
        raceType = 93;
        writeCommandId = 1026;
        writeRaceType = 91;
        diffMode = true;
    }

    @Override
    public boolean handleResponse(int raceId, byte[] payload, byte status, int rspType) {
        if (status != 0) return false;
        if (payload == null || payload.length < 9) return false;
        byte agentSrc = payload[7];
        byte count = payload[8];
        // Rejects a negative signed count, or a payload shorter than 9 bytes plus four bytes per
        // listed address.
        if (count < 0 || payload.length - 9 < count * 4) return false;
        byte[] addrs = new byte[count * 4];
        System.arraycopy(payload, 9, addrs, 0, count * 4);
        logger.d(TAG, String.format("state = Current queue size: %d", sendQueue.size()));
        for (int i = 0; i < count; i++) {
            byte[] flashAddr = new byte[4];
            System.arraycopy(addrs, i * 4, flashAddr, 0, 4);
            // A reply names each page address, but only a batch's first address is a key, so the
            // rest match no command.
            RacePacket cmd = this.packets.get(ByteUtils.bytesToHexString(flashAddr));
            if (cmd != null) {
                // A repeated reply for an answered batch ends the call with false, leaving any
                // later addresses in that reply unchecked.
                if (cmd.isReceived()) {
                    logger.d(TAG, "state = cmd isRespStatusSuccess, skip");
                    return false;
                }
                logger.d(TAG, "state = cmd.setIsRespStatusSuccess(); addr:" + ByteUtils.bytesToHexString(cmd.getParameters()));
                cmd.markReceived();
                completedCount++;
                logger.d(TAG, "state = " + String.format("WriteFlash: %d / %d", completedCount, totalPackets));
            }
        }
        return true;
    }

    @Override
    public void onStart() {
        // Uses secondEntries when isAgentRight is true, the reverse of the map
        // TwsWriteFlashStage sends.
        HashMap<?, FotaStage.Entry> blocks = manager.isAgentRight() ? secondEntries : firstEntries;
        LinkedList<flashcmd.FlashPage> packets = new LinkedList<>();
        for (FotaStage.Entry b : blocks.values()) {
            if (!b.needCompare) continue;
            int currAddress = ByteUtils.bytesToInt(b.address);
            int endAddress = currAddress + b.length;
            int partitionStart = 0;
            // Each pass emits one page, and a short tail is padded with 0xFF; for example, 300
            // bytes give one full page and one page of 44 data bytes.
            while (currAddress < endAddress) {
                byte[] packet = new byte[261];
                Arrays.fill(packet, (byte) 0);
                int partitionSize = PAGE_SIZE;
                if (currAddress + partitionSize > endAddress) {
                    partitionSize = endAddress - currAddress;
                }
                byte[] p = new byte[PAGE_SIZE];
                Arrays.fill(p, (byte) 0xFF);
                System.arraycopy(b.content, partitionStart, p, 0, partitionSize);
                // Empty pages are skipped while the address and data offset still advance a full
                // page, so later pages keep their offsets.
                if (PageUtil.isEmptyPage(p)) {
                    currAddress += PAGE_SIZE;
                    partitionStart += PAGE_SIZE;
                    continue;
                }
                FlashChecksum fsum = new FlashChecksum((byte) 0);
                fsum.update(p);
                // Only the low byte of the zero-seeded checksum over the padded page is kept and
                // passed into the FlashPage.
                packet[0] = (byte) fsum.getValue();
                byte[] addr = ByteUtils.intToBytes(currAddress);
                System.arraycopy(addr, 0, packet, 1, 4);
                System.arraycopy(p, 0, packet, 5, PAGE_SIZE);
                packets.add(new flashcmd.FlashPage(packet[0], addr, p));
                currAddress += PAGE_SIZE;
                partitionStart += PAGE_SIZE;
            }
        }

        // send packets in group
        for (int i = 0; i < packets.size(); i += BATCH_SIZE) {
            // Only whole groups are sent in this loop; a shorter remainder is handled after it.
            if (i + BATCH_SIZE > packets.size()) break;
            LinkedList<flashcmd.FlashPage> grp = new LinkedList<>();
            for (int j = 0; j < BATCH_SIZE; j++) {
                grp.add(packets.get(i + j));
            }
            sendBatch(grp);
        }
        int remainCount = packets.size() % BATCH_SIZE;
        if (remainCount > 0) {
            LinkedList<flashcmd.FlashPage> grp = new LinkedList<>();
            int idx = packets.size() - remainCount;
            while (idx < packets.size()) {
                grp.add(packets.get(idx));
                idx++;
            }
            sendBatch(grp);
        }
        // totalPackets becomes the number of queued batch commands, the denominator of the
        // progress log.
        totalPackets = sendQueue.size();
        writeTotal = totalPackets;
        completedCount = 0;
    }

    @Override
    public boolean isCompleted() {
        for (RacePacket cmd : this.packets.values()) {
            if (!cmd.isReceived()) return false;
        }
        logger.d(TAG, "all resp collected");
        return true;
    }

    /**
     * Returns without queuing for an empty group; the page count is cast to a byte for the
     * command.
     */
    void sendBatch(LinkedList<flashcmd.FlashPage> flashGroup) {
        flashcmd.FlashPage[] packets = flashGroup.toArray(new flashcmd.FlashPage[flashGroup.size()]);
        if (packets.length == 0) return;

        flashcmd.WriteFlashPacket cmd = new flashcmd.WriteFlashPacket(manager.getAgentRoleCode(), (byte) packets.length, packets);
        sendQueue.offer(cmd);
        this.packets.put(ByteUtils.bytesToHexString(packets[0].address), cmd);
        diffBatchCount++;
    }
}
