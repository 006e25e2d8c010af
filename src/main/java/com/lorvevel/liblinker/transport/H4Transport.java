/*
 * RACE framing over a byte stream: a packet is an indicator byte (0x05, or 0x15 with the
 * response flag), a type byte, a little-endian length and that many bytes (command id and
 * payload). Chunks are collected until packets are whole, so a packet split across reads, or
 * several packets in one read, come out as single packets. Bytes that cannot start a packet are
 * skipped.
 */
package com.lorvevel.liblinker.transport;

import java.io.ByteArrayOutputStream;

public class H4Transport extends AbstractTransport {
    static final String TAG = "H4Transport";
    private static final int HEADER_LENGTH = 4;

    private byte[] pending = new byte[0];

    @Override
    public synchronized boolean parseRxData(byte[] data) {
        if (data == null) return false;
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        joined.write(pending, 0, pending.length);
        joined.write(data, 0, data.length);
        byte[] buffer = joined.toByteArray();

        int start = 0;
        while (start < buffer.length) {
            if ((buffer[start] & 0x0F) != 0x05) {
                logger.d(TAG, "state = skip byte " + String.format("%02X", buffer[start]));
                start++;
                continue;
            }
            if (buffer.length - start < HEADER_LENGTH) break;
            int length = (buffer[start + 2] & 0xFF) | ((buffer[start + 3] & 0xFF) << 8);
            int total = HEADER_LENGTH + length;
            if (buffer.length - start < total) break;
            byte[] packet = new byte[total];
            System.arraycopy(buffer, start, packet, 0, total);
            rxPackets.add(packet);
            start += total;
        }
        pending = new byte[buffer.length - start];
        System.arraycopy(buffer, start, pending, 0, pending.length);
        return true;
    }

    @Override
    public synchronized void clearRxQueue() {
        super.clearRxQueue();
        pending = new byte[0];
    }
}
