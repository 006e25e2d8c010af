/*
 * Erases the blocks that still need writing on both earbuds, pairing one block from each side per
 * command. start walks the two block collections in step and queues one erase command per pair,
 * keyed by the two addresses as hex text. handleResponse rebuilds that key from the reply and
 * marks the command received. isCompleted reports done once every keyed command has a reply.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import util.ByteUtils;

public class TwsEraseFlashStage extends FotaStage {
    private int totalPackets = 0;

    public TwsEraseFlashStage(RaceFotaManager fota) {
        super(fota);
        commandId = 1074;
        raceType = 93;
        totalCount = 0;
        longPacketMode = true;
        name = "21_Erase";
    }

    @Override
    public boolean handleResponse(int raceId, byte[] payload, byte status, int rspType) {
        if (rspType != 93) {
            logger.d(name, "state = raceType: " + rspType);
            return false;
        }
        if (status != 0) return false;
        // The primary address sits at offsets 12 to 15 and the secondary at 21 to 24, so 25 bytes
        // is the minimum.
        if (payload == null || payload.length < 25) return false;
        byte[] primaryAddress = new byte[4];
        System.arraycopy(payload, 12, primaryAddress, 0, 4);
        byte[] secondaryAddress = new byte[4];
        System.arraycopy(payload, 21, secondaryAddress, 0, 4);
        RacePacket command = this.packets.get(ByteUtils.bytesToHexString(primaryAddress) + ByteUtils.bytesToHexString(secondaryAddress));
        // A reply whose address pair matches no queued command is still reported as handled but
        // changes no count.
        if (command != null) {
            if (command.isReceived()) {
                return false;
            }
            command.markReceived();
            completedCount++;
            logger.d(name, "state = " + String.format("EraseFlash: %d / %d", completedCount, totalPackets));
        }
        return true;
    }

    @Override
    public void onStart() {
        logger.d("", "fota_step = TWS Erase Flash");
        Collection<Entry> primaryBlocks = firstEntries.values();
        Collection<Entry> secondaryBlocks = secondEntries.values();
        // isAgentRight decides which collection fills the first address slot; the other fills the
        // second.
        Iterator<Entry> primaryIt = manager.isAgentRight() ? primaryBlocks.iterator() : secondaryBlocks.iterator();
        Iterator<Entry> secondaryIt = manager.isAgentRight() ? secondaryBlocks.iterator() : primaryBlocks.iterator();
        byte[] emptyValue = new byte[]{0x0, 0x0, 0x0, 0x0};
        while (primaryIt.hasNext() || secondaryIt.hasNext()) {
            byte[] primaryValue = null;
            byte[] secondaryValue = null;
            byte[] primaryAddr = new byte[]{0x0, 0x0, 0x0, 0x0};
            byte[] secondaryAddr = new byte[]{0x0, 0x0, 0x0, 0x0};
            // Skips blocks that are invalid or already written until an eligible one is found or
            // the iterator runs out.
            while (primaryIt.hasNext() && primaryValue == null) {
                Entry block = primaryIt.next();
                if (block.needCompare && !block.erased) {
                    primaryValue = EMPTY_ADDRESS;
                    primaryAddr = block.address;
                }
            }
            while (secondaryIt.hasNext() && secondaryValue == null) {
                Entry block = secondaryIt.next();
                if (block.needCompare && !block.erased) {
                    secondaryValue = EMPTY_ADDRESS;
                    secondaryAddr = block.address;
                }
            }
            // Both values are null only when both iterators are exhausted, so the outer loop ends
            // on its next check.
            if (primaryValue == null && secondaryValue == null) continue;
            // A side that runs out first gets zero bytes for value and address; for example, three
            // eligible primary blocks and one secondary give three commands, and the last two
            // carry a zero secondary address.
            if (primaryValue == null) {
                primaryValue = emptyValue;
            } else {
                if (secondaryValue == null) {
                    secondaryValue = emptyValue;
                }
            }
            RacePacket cmd = new twscmd.EraseFlashPacket(manager.getAgentRoleCode(), primaryValue, primaryAddr, manager.getAgentRoleCode(), secondaryValue, secondaryAddr);
            cmd.setParameters(primaryAddr);
            sendQueue.offer(cmd);
            this.packets.put(ByteUtils.bytesToHexString(primaryAddr) + ByteUtils.bytesToHexString(secondaryAddr), cmd);
        }
        // The progress total is read from the queue size after all commands are offered.
        totalPackets = sendQueue.size();
        eraseTotal = totalPackets;
        completedCount = 0;
        totalCount = totalPackets;
    }

    @Override
    public String describeResponse(int raceId, byte[] payload, int rspType) {
        String result = "";
        try {
            // Only the status byte and the address at offsets 12 to 15 appear in the text; a
            // payload that is too short throws, the exception is logged, and the result stays
            // empty.
            byte statusByte = payload[6];
            byte agentByte = payload[7];
            byte[] agentAddr = Arrays.copyOfRange(payload, 8, 12);
            byte[] flashAddr = Arrays.copyOfRange(payload, 12, 16);
            result = "rsp = " + name + ", " +
                    "race_id = 0x" + ByteUtils.shortToHexString((short) raceId) + ", " +
                    "flash_address = " + ByteUtils.bytesToHexString(flashAddr) + ", " +
                    "status = 0x" + ByteUtils.byteToHexString(statusByte);
        } catch (Exception e) {
            logger.e(e);
        }
        return result;
    }

    @Override
    public boolean isCompleted() {
        // True once no pending command lacks a reply, including when start queued nothing.
        for (RacePacket cmd : this.packets.values()) {
            if (!cmd.isReceived()) return false;
        }
        logger.d(name, "state = all resp collected");
        return true;
    }
}
