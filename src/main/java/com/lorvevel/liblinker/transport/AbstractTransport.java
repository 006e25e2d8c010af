/*
 * Frames a host's traffic. Received chunks go in through parseRxData and come out as whole
 * packets (peekRxPacket/removeRxHead); outgoing data goes in through parseTxData and comes out in
 * pieces no larger than the link takes (peekTxPacket/removeTxHead).
 */
package com.lorvevel.liblinker.transport;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AbstractTransport {
    public enum Type {
        Bypass,
        Ascii,
        Nmea,
        H4,
        H5
    }

    protected LorvevelLogger logger = LorvevelLogger.getInstance();
    protected final ConcurrentLinkedQueue<byte[]> rxPackets = new ConcurrentLinkedQueue<>();
    protected final ConcurrentLinkedQueue<byte[]> txPackets = new ConcurrentLinkedQueue<>();

    public void setLogger(LorvevelLogger logger) {
        this.logger = logger;
    }

    /**
     * Takes one received chunk; the whole packets it completes are queued for peekRxPacket.
     *
     * @return false when the chunk cannot be taken.
     */
    public abstract boolean parseRxData(byte[] data);

    /** Splits data into pieces of at most maxPacketSize bytes; false for no data or no size. */
    public boolean parseTxData(byte[] data, int maxPacketSize) {
        if (data == null || maxPacketSize <= 0) return false;
        for (int offset = 0; offset < data.length; offset += maxPacketSize) {
            byte[] piece = new byte[Math.min(maxPacketSize, data.length - offset)];
            System.arraycopy(data, offset, piece, 0, piece.length);
            txPackets.add(piece);
        }
        return true;
    }

    public int getRxPacketCount() {
        return rxPackets.size();
    }

    public byte[] peekRxPacket() {
        return rxPackets.peek();
    }

    public void removeRxHead() {
        rxPackets.poll();
    }

    public int getTxPacketCount() {
        return txPackets.size();
    }

    public byte[] peekTxPacket() {
        return txPackets.peek();
    }

    public void removeTxHead() {
        txPackets.poll();
    }

    public void clearRxQueue() {
        rxPackets.clear();
    }

    public void clearTxQueue() {
        txPackets.clear();
    }
}
