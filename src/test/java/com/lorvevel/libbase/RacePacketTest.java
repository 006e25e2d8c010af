/*
 * Checks RacePacket's raw encoding, its relay and response header flags and its retry limit, and
 * that H4Transport reassembles encoded packets from a byte stream split at arbitrary points.
 */
package com.lorvevel.libbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblinker.transport.H4Transport;

import org.junit.Test;

import java.util.Arrays;

public class RacePacketTest {
    @Test
    public void encodedPacketsComeBackWholeThroughTheH4Transport() {
        // The expected bytes show the layout: a lead byte, the type 0x5A, a little-endian length
        // of 6 (2 ID bytes plus the 4 payload bytes), the ID 0x0A00 low byte first, then the
        // payload.
        byte[] a = new RacePacket((byte) 0x5A, 0x0A00, new byte[]{(byte) 0xB0, (byte) 0xF2, 100, 0}).getRaw();
        byte[] b = new RacePacket((byte) 0x5A, 0x0306).getRaw();
        assertArrayEquals(new byte[]{0x05, 0x5A, 0x06, 0x00, 0x00, 0x0A, (byte) 0xB0, (byte) 0xF2, 100, 0}, a);

        // b arrives glued to the first half of a noise-prefixed a, the rest of a later
        byte[] stream = new byte[1 + a.length + b.length];
        stream[0] = 0x00;
        System.arraycopy(a, 0, stream, 1, a.length);
        System.arraycopy(b, 0, stream, 1 + a.length, b.length);
        H4Transport transport = new H4Transport();
        // The first chunk holds the noise byte and only three bytes of a, so parsing succeeds but
        // no complete packet is queued yet.
        assertTrue(transport.parseRxData(Arrays.copyOfRange(stream, 0, 4)));
        assertEquals(0, transport.getRxPacketCount());
        transport.parseRxData(Arrays.copyOfRange(stream, 4, stream.length));
        // The remainder completes a and carries all of b, giving two queued packets in arrival
        // order; removeRxHead drops a so that b is peeked next.
        assertEquals(2, transport.getRxPacketCount());
        assertArrayEquals(a, transport.peekRxPacket());
        transport.removeRxHead();
        assertArrayEquals(b, transport.peekRxPacket());
    }

    @Test
    public void relayedAndResponseFlagsAndRetryLimit() {
        RacePacket relayed = new RacePacket((byte) 0x10, (byte) 0x5A, 0x1C07);
        // A packet built with the extra leading byte argument starts with 0x15 instead of the 0x05
        // seen above.
        assertEquals(0x15, relayed.getRaw()[0]);
        // The response flag is static, so the finally block resets it and later packets in this
        // and other tests are unaffected.
        RacePacket.setResponseFlag(true);
        try {
            assertEquals(0x15, new RacePacket((byte) 0x5B, 0x1C07).getRaw()[0]);
        } finally {
            RacePacket.setResponseFlag(false);
        }
        // A 0x5D packet is built as not expecting a response.
        assertFalse(new RacePacket((byte) 0x5D, 0x0CD6).isNeedResp());

        RacePacket packet = new RacePacket((byte) 0x5A, 0x0404);
        // Two calls to increaseRetryCounter stay under the limit; one more call, to
        // increaseRetryCount, reaches it.
        for (int i = 0; i < 2; i++) packet.increaseRetryCounter();
        assertFalse(packet.isRetryUpperLimit());
        packet.increaseRetryCount();
        assertTrue(packet.isRetryUpperLimit());
    }
}
