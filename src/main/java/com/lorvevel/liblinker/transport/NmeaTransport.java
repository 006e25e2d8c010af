/*
 * Line framing for NMEA text: a packet is one line, ended by "\r\n" (kept in the packet).
 */
package com.lorvevel.liblinker.transport;

import java.io.ByteArrayOutputStream;

public class NmeaTransport extends AbstractTransport {
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    @Override
    public synchronized boolean parseRxData(byte[] data) {
        if (data == null) return false;
        for (byte b : data) {
            line.write(b);
            byte[] current = line.toByteArray();
            int n = current.length;
            if (n >= 2 && current[n - 2] == '\r' && current[n - 1] == '\n') {
                rxPackets.add(current);
                line.reset();
            }
        }
        return true;
    }

    @Override
    public synchronized void clearRxQueue() {
        super.clearRxQueue();
        line.reset();
    }
}
