/*
 * Cuts the valid blocks of one side into 256-byte flash pages, drops empty ones and queues them as
 * batched write commands. start builds the page list, and sendBatch wraps each group in one
 * command keyed by its first page's address. handleResponse marks a command received when a reply
 * lists that address, and isCompleted waits for every keyed command.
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

public class TwsWriteFlashStage extends FotaStage {
    private static final int PAGE_SIZE = 256;

    private int totalPackets = 0;

    public TwsWriteFlashStage(RaceFotaManager fota) {
        super(fota);
        commandId = 1026;
        writeBatchCount = 0;
        longPacketMode = true;
        name = "22_TwsWrite";
    }

    @Override
    public boolean handleResponse(int raceId, byte[] payload, byte status, int rspType) {
        if (status != 0) return false;
        if (payload == null || payload.length < 9) return false;
        byte agentSrc = payload[7];
        byte count = payload[8];
        // count is a signed byte, so values above 127 read as negative and are rejected; otherwise
        // four address bytes per entry must follow offset 9, so a count of 3 needs at least 21
        // bytes.
        if (count < 0 || payload.length - 9 < count * 4) return false;
        byte[] addrs = new byte[count * 4];
        System.arraycopy(payload, 9, addrs, 0, count * 4);
        for (int i = 0; i < count; i++) {
            byte[] flashAddr = new byte[4];
            System.arraycopy(addrs, i * 4, flashAddr, 0, 4);
            // Only addresses that start a batch are keys in pending, so the other addresses listed
            // in a reply match nothing and are passed over.
            RacePacket command = this.packets.get(ByteUtils.bytesToHexString(flashAddr));
            if (command != null) {
                if (command.isReceived()) {
                    // A batch that was already answered makes the whole reply return false at
                    // once, and later addresses in it are not examined.
                    return false;
                }
                command.markReceived();
                completedCount++;
                logger.d(name, "state = " + String.format("WriteFlash: %d / %d", completedCount, totalPackets));
            }
        }
        return true;
    }

    @Override
    public void onStart() {
        logger.d("", "fota_step = TWS Write Flash");
        // Uses firstEntries when isAgentRight is true, the opposite choice from
        // TwsProgramDiffStage.
        HashMap<?, FotaStage.Entry> blocks = manager.isAgentRight() ? firstEntries : secondEntries;
        LinkedList<flashcmd.FlashPage> packets = new LinkedList<>();
        for (FotaStage.Entry b : blocks.values()) {
            if (!b.needCompare) continue;
            int currAddress = ByteUtils.bytesToInt(b.address);
            // For example, a 600-byte block at 0x1000 yields pages at 0x1000 and 0x1100 with 256
            // bytes each, and one at 0x1200 holding the last 88 bytes.
            int endAddress = currAddress + b.length;
            int partitionStart = 0;
            while (currAddress < endAddress) {
                byte[] packet = new byte[261];
                Arrays.fill(packet, (byte) 0);
                int partitionSize = PAGE_SIZE;
                if (currAddress + partitionSize > endAddress) {
                    partitionSize = endAddress - currAddress;
                }
                byte[] p = new byte[PAGE_SIZE];
                // Pre-filling with 0xFF pads a short final page, so the last 168 bytes of the
                // 0x1200 page in that example stay 0xFF.
                Arrays.fill(p, (byte) 0xFF);
                System.arraycopy(b.content, partitionStart, p, 0, partitionSize);
                // Skipped pages still advance both the flash address and the data offset, keeping
                // later pages aligned.
                if (PageUtil.isEmptyPage(p)) {
                    currAddress += PAGE_SIZE;
                    partitionStart += PAGE_SIZE;
                    continue;
                }
                // The checksum starts from zero and covers all 256 bytes, padding included; the
                // byte cast keeps only its low 8 bits.
                FlashChecksum fsum = new FlashChecksum((byte) 0);
                fsum.update(p);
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
            // Only whole groups of BATCH_SIZE pages are sent here, and the loop stops before a
            // partial group.
            if (i + BATCH_SIZE > packets.size()) break;
            LinkedList<flashcmd.FlashPage> grp = new LinkedList<>();
            for (int j = 0; j < BATCH_SIZE; j++) {
                grp.add(packets.get(i + j));
            }
            sendBatch(grp);
        }
        // remainCount is the number of pages left after the last whole group; if BATCH_SIZE were
        // 4, 10 pages would leave 2.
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
        // The progress total counts queued write commands, one per batch, not pages.
        totalPackets = sendQueue.size();
        writeTotal = totalPackets;
        completedCount = 0;
    }

    @Override
    public String describeResponse(int raceId, byte[] payload, int rspType) {
        String result = "";
        try {
            byte statusByte = payload[6];
            byte agentByte = payload[7];
            byte count = payload[8];
            // Uses the same layout that handleResponse reads but skips its length check; a bad
            // count throws, the exception is logged, and the result is an empty string.
            byte[] addrs = new byte[count * 4];
            System.arraycopy(payload, 9, addrs, 0, count * 4);
            result = "rsp = " + name + ", " +
                    "race_id = 0x" + ByteUtils.shortToHexString((short) raceId);
            for (int i = 0; i < count; i++) {
                byte[] flashAddr = new byte[4];
                System.arraycopy(addrs, i * 4, flashAddr, 0, 4);
                result += ", flash_address = " + ByteUtils.bytesToHexString(flashAddr);
            }
            result += ", race_type = 0x" + ByteUtils.byteToHexString((byte) rspType) + ", " +
                    "status = 0x" + ByteUtils.byteToHexString(statusByte);
        } catch (Exception e) {
            logger.e(e);
        }
        return result;
    }

    @Override
    public boolean isCompleted() {
        for (RacePacket cmd : this.packets.values()) {
            if (!cmd.isReceived()) return false;
        }
        logger.d(name, "state = all resp collected");
        return true;
    }

    /**
     * Queues nothing for an empty group; otherwise it queues one write command for the whole group
     * and increments writeBatchCount.
     */
    void sendBatch(LinkedList<flashcmd.FlashPage> flashGroup) {
        flashcmd.FlashPage[] packets = flashGroup.toArray(new flashcmd.FlashPage[flashGroup.size()]);
        if (packets.length == 0) return;

        flashcmd.WriteFlashPacket cmd = new flashcmd.WriteFlashPacket(manager.getAgentRoleCode(), (byte) packets.length, packets);
        sendQueue.offer(cmd);
        this.packets.put(ByteUtils.bytesToHexString(packets[0].address), cmd);
        writeBatchCount++;
    }
}
