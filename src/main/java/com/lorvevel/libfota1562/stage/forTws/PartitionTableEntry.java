/*
 * Turns a partition-info reply into an array of PartitionTableEntry objects, each copying one
 * fixed-size record's fields without decoding the address or size. The record count is capped by
 * how many whole records the reply holds.
 */
package com.lorvevel.libfota1562.stage.forTws;

import java.util.Arrays;

/**
 * One partition of a partition-info reply (0x1C00). From byte 7: a count, then per partition
 * 12 bytes: id, attribute, state, enabled, address (4, little-endian), size (4, little-endian).
 */
public class PartitionTableEntry {
    /**
     * The number of bytes in one record; parse moves through the reply in steps of this size.
     */
    public static final int LENGTH = 12;

    public byte partitionId;
    public byte attribute;
    public byte partitionState;
    public byte enabled;
    public byte[] address;
    public byte[] sizeBytes;

    public static PartitionTableEntry[] parse(byte[] reply) {
        // The count is read unsigned, so 0xC8 means 200, and a reply of 7 bytes or fewer gives 0.
        int count = reply.length > 7 ? reply[7] & 0xFF : 0;
        // A 30-byte reply holds (30 - 8) / 12 = 1 whole record, so a claimed count of 3 is cut to
        // 1 and no read goes past the end.
        count = Math.min(count, (reply.length - 8) / LENGTH);
        PartitionTableEntry[] entries = new PartitionTableEntry[Math.max(count, 0)];
        for (int i = 0; i < entries.length; i++) {
            int at = 8 + i * LENGTH;
            PartitionTableEntry entry = new PartitionTableEntry();
            entry.partitionId = reply[at];
            entry.attribute = reply[at + 1];
            entry.partitionState = reply[at + 2];
            entry.enabled = reply[at + 3];
            // The address and size stay as raw 4-byte copies and are not converted to numbers.
            entry.address = Arrays.copyOfRange(reply, at + 4, at + 8);
            entry.sizeBytes = Arrays.copyOfRange(reply, at + 8, at + 12);
            entries[i] = entry;
        }
        return entries;
    }
}
