/*
 * Writes (0x0402) the agent image's pages that differ from the device, BATCH_SIZE pages per
 * command, skipping pages that are all 0xFF. A reply lists the addresses written; the command is
 * done when its first page's address is listed.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

import flashcmd.FlashPage;
import flashcmd.WriteFlashPacket;
import util.ByteUtils;
import util.FlashChecksum;
import util.PageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SingleFinishStage extends FotaStage {
    /**
     * Each write command carries whole 256-byte flash pages.
     */
    private static final int PAGE_SIZE = 256;

    public SingleFinishStage(RaceFotaManager manager) {
        super(manager);
        // raceType keeps the base default 0x5B, so isExpectedResp accepts 0x0402 replies of that
        // type.
        this.commandId = 0x0402;
    }

    @Override
    protected void onStart() {
        List<FlashPage> pages = new ArrayList<>();
        for (Entry entry : firstEntries.values()) {
            // Entries with needCompare cleared add no pages.
            if (!entry.needCompare) continue;
            int address = ByteUtils.bytesToInt(entry.address);
            for (int offset = 0; offset < entry.length; offset += PAGE_SIZE) {
                byte[] page = new byte[PAGE_SIZE];
                Arrays.fill(page, (byte) 0xFF);
                // The last partial page is padded with 0xFF: a 1000-byte entry gives pages at
                // offsets 0, 256, 512 and 768, the last holding 232 bytes of content and 24 bytes
                // of 0xFF.
                System.arraycopy(entry.content, offset, page, 0, Math.min(PAGE_SIZE, entry.length - offset));
                if (PageUtil.isEmptyPage(page)) continue;
                // The checksum starts from 0 for each page, and only its low byte goes into the
                // FlashPage.
                FlashChecksum sum = new FlashChecksum((byte) 0);
                sum.update(page);
                pages.add(new FlashPage((byte) sum.getValue(), ByteUtils.intToBytes(address + offset), page));
            }
        }
        for (int i = 0; i < pages.size(); i += BATCH_SIZE) {
            // Five pages with BATCH_SIZE 2 would make commands of 2, 2 and 1 pages; with the
            // default 1, each page is its own command.
            List<FlashPage> group = pages.subList(i, Math.min(i + BATCH_SIZE, pages.size()));
            RacePacket packet = new WriteFlashPacket(manager.getAgentRoleCode(), (byte) group.size(), group.toArray(new FlashPage[0]));
            sendQueue.offer(packet);
            // Only the first page's address is a key, so replies listing the other addresses of a
            // group match nothing and are passed over.
            packets.put(ByteUtils.bytesToHexString(group.get(0).address), packet);
        }
        // writeTotal counts commands, not pages, for the progress scale.
        writeTotal = packets.size();
    }

    @Override
    public boolean handleResponse(int raceId, byte[] packet, byte status, int raceType) {
        if (status != 0 || packet.length < 9) return false;
        int count = packet[8];
        // count is a signed byte, so values above 127 read as negative and are rejected; each
        // address takes 4 bytes from offset 9.
        if (count < 0 || packet.length - 9 < count * 4) return false;
        for (int i = 0; i < count; i++) {
            RacePacket sent = packets.get(ByteUtils.bytesToHexString(Arrays.copyOfRange(packet, 9 + i * 4, 13 + i * 4)));
            if (sent != null) {
                // A repeated address rejects the reply, while addresses listed before it stay
                // marked received.
                if (sent.isReceived()) return false;
                sent.markReceived();
            }
        }
        return true;
    }
}
