package com.lorvevel.libfota1562.stage.forTws;

import java.util.Arrays;

/**
 * One entry of a query-state reply (0x1C04). From byte 7: a count, then per file index 3 bytes:
 * the index (result) and the 16-bit state, little-endian (kept as the two bytes).
 */
public class StatusEntry {
    public int result;
    public byte[] state;

    public static StatusEntry[] parse(byte[] reply) {
        int count = reply.length > 7 ? reply[7] & 0xFF : 0;
        count = Math.min(count, (reply.length - 8) / 3);
        StatusEntry[] entries = new StatusEntry[Math.max(count, 0)];
        for (int i = 0; i < entries.length; i++) {
            StatusEntry entry = new StatusEntry();
            entry.result = reply[8 + i * 3] & 0xFF;
            entry.state = Arrays.copyOfRange(reply, 9 + i * 3, 11 + i * 3);
            entries[i] = entry;
        }
        return entries;
    }
}
