/*
 * No framing: each received chunk is one packet.
 */
package com.lorvevel.liblinker.transport;

public class BypassTransport extends AbstractTransport {
    @Override
    public boolean parseRxData(byte[] data) {
        if (data == null) return false;
        rxPackets.add(data);
        return true;
    }
}
