/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.bluetooth;

import java.util.Arrays;

/**
 * GAIA frames over RFCOMM: FF | 01 | flags | payload length | vendor (2) | command (2) | payload.
 * GAIA V2 devices answer vendor 0x000A with the upgrade commands 0x0640 connect, 0x0641 disconnect,
 * 0x0642 control, the event 0x4003 and acknowledgements with bit 0x8000; GAIA V3 devices answer
 * vendor 0x001D with the upgrade feature (6) commands 0x0C00, 0x0C01, 0x0C02, the notification
 * 0x0C80 and responses with bit 0x0100.
 */
public final class GaiaFrame {
    public static final int HEADER = 8;
    public static final int MAX_PAYLOAD = 0xFF;

    private GaiaFrame() {
    }

    public static int vendor(int gaiaVersion) {
        return gaiaVersion >= 3 ? 0x001D : 0x000A;
    }

    public static int gaiaVersionOf(byte[] frame) {
        return vendorOf(frame) == 0x001D ? 3 : 2;
    }

    public static int connect(int v) { return v >= 3 ? 0x0C00 : 0x0640; }

    public static int disconnect(int v) { return v >= 3 ? 0x0C01 : 0x0641; }

    public static int control(int v) { return v >= 3 ? 0x0C02 : 0x0642; }

    public static int notification(int v) { return v >= 3 ? 0x0C80 : 0x4003; }

    public static int acknowledgement(int v, int command) { return command | (v >= 3 ? 0x0100 : 0x8000); }

    public static byte[] build(int vendor, int command, byte[] payload) {
        byte[] frame = new byte[HEADER + payload.length];
        frame[0] = (byte) 0xFF;
        frame[1] = 0x01;
        frame[3] = (byte) payload.length;
        frame[4] = (byte) (vendor >> 8);
        frame[5] = (byte) vendor;
        frame[6] = (byte) (command >> 8);
        frame[7] = (byte) command;
        System.arraycopy(payload, 0, frame, HEADER, payload.length);
        return frame;
    }

    /** Length of the whole frame at the start of data, or -1 while it is incomplete. */
    public static int frameLength(byte[] data, int start, int end) {
        if (end - start < HEADER) return -1;
        int length = HEADER + (data[start + 3] & 0xFF);
        return end - start >= length ? length : -1;
    }

    public static int vendorOf(byte[] frame) {
        return (frame[4] & 0xFF) << 8 | (frame[5] & 0xFF);
    }

    public static int commandOf(byte[] frame) {
        return (frame[6] & 0xFF) << 8 | (frame[7] & 0xFF);
    }

    public static byte[] payloadOf(byte[] frame) {
        return Arrays.copyOfRange(frame, HEADER, frame.length);
    }
}
