/*
 * Lays the agent image out as 4 KB entries from the agent's partition address (firstEntries)
 * and asks the agent which of those blocks are already erased (0x0433). When all are erased the
 * compare, erase and state stages are skipped (CompareErase_stages); when the first one is, only
 * the compare is (Compare_stages).
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;

import commands.PartitionEraseCommand;
import util.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SingleEraseStage extends FotaStage {
    public SingleEraseStage(RaceFotaManager manager) {
        super(manager);
        this.commandId = 0x0433;
        this.raceType = 0x5D;
    }

    @Override
    protected void onStart() {
        // The agent module id is taken as the partition's start address, and each entry advances
        // it by PARTITION_SIZE.
        int address = manager.getAgentModuleId();
        // The start is captured before the loop moves address, because it keys both the erase
        // query and its reply.
        byte[] start = ByteUtils.intToBytes(address);
        // A new map replaces the shared firstEntries, so a second run does not keep entries of an
        // earlier image.
        firstEntries = new LinkedHashMap<>();
        InputStream is = manager.getAgentStream();
        byte[] buffer = new byte[PARTITION_SIZE];
        try {
            int n;
            // Entry copies only the n bytes read, so an image of 9192 bytes gives entries of 4096,
            // 4096 and 1000 bytes at start, start+4096 and start+8192.
            while ((n = is.read(buffer)) != -1) {
                byte[] entryAddress = ByteUtils.intToBytes(address);
                firstEntries.put(ByteUtils.bytesToHexString(entryAddress), new Entry(entryAddress, buffer, n));
                address += PARTITION_SIZE;
            }
        } catch (IOException e) {
            logger.e(e);
            // On a read error nothing is queued or filed, so packets stays empty and isCompleted
            // reports true.
            return;
        }
        // One query covers the whole layout: three entries ask about 3 × 4096 = 12288 bytes from
        // start.
        RacePacket packet = new PartitionEraseCommand((byte) 0, manager.getAgentRoleCode(), start, ByteUtils.intToBytes(firstEntries.size() * PARTITION_SIZE));
        sendQueue.offer(packet);
        packets.put(ByteUtils.bytesToHexString(start), packet);
    }

    @Override
    public boolean handleResponse(int raceId, byte[] packet, byte status, int raceType) {
        // Replies shorter than 19 bytes cannot hold the echoed address at 9..12 and the bitmap
        // length at 17..18.
        if (status != 0 || packet.length < 19) return false;
        byte[] address = new byte[4];
        System.arraycopy(packet, 9, address, 0, 4);
        RacePacket sent = packets.get(ByteUtils.bytesToHexString(address));
        if (sent == null || sent.isReceived()) return false;
        int bitmapLength = ByteUtils.toUnsignedShort(packet[18], packet[17]);
        // The bitmap must fit in the reply before the query is marked received.
        if (packet.length < 19 + bitmapLength) return false;
        sent.markReceived();
        ArrayList<Entry> entries = new ArrayList<>(firstEntries.values());
        int erased = 0;
        for (int i = 0; i < entries.size() && i / 8 < bitmapLength; i++) {
            // Bits run from the high bit down: entry 0 is 0x80 of packet[19], entry 9 is 0x40 of
            // packet[20]; entries past the bitmap keep erased false as constructed.
            entries.get(i).erased = (packet[19 + i / 8] & (0x80 >> (i % 8))) != 0;
            if (entries.get(i).erased) erased++;
        }
        // With no entries, 0 equals 0 and CompareErase_stages is chosen.
        if (erased == entries.size()) {
            skipType = ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages;
        } else if (!entries.isEmpty() && entries.get(0).erased) {
            skipType = ILorvevelFotaStage.SKIP_TYPE.Compare_stages;
        }
        return true;
    }
}
