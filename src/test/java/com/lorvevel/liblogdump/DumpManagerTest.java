/*
 * Drives DumpManager against a DumpPeer on a simulated headset over BR/EDR, finding and reading
 * back a mini dump and an offline exception log. It also checks two parsing cases directly: the
 * exception-log end address and ANC sample recovery after a lost packet. Setup connects, waits for
 * the host to initialize and builds the manager with the listener field. That listener stores the
 * region each dump stage reports into region and every dumped line into lines. readBack then reads
 * that region and rebuilds the bytes from the hex lines.
 */
package com.lorvevel.liblogdump;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorvevel.liblinker.LinkManager;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.BrEdrLinkParam;
import com.lorvevel.liblogdump.ancdump.AncDumpParser;
import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;
import com.lorvevel.liblogdump.offlinedump.GetExceptionLogAddress;

import host.ble.ShadowHeadsetDevice;
import headset.SimulatedHeadset;
import sim.dump.DumpPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import util.ByteUtils;

/** liblogdump over SPP to the simulated headset: a mini dump and an offline exception log read back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class DumpManagerTest {
    static final String ADDR = "00:11:22:33:44:55";
    final Context context = RuntimeEnvironment.getApplication();
    final LinkManager linker = new LinkManager(context);
    /**
     * Callback threads add to this list while tests poll it, as they do with lines.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Holds one hex line per onLine call; readBack expects one line per 256 bytes.
     */
    final List<String> lines = new CopyOnWriteArrayList<>();
    /**
     * Index 0 is the start address and index 1 the length in bytes, set by onDumpStart or
     * onDumpAddress.
     */
    final int[] region = new int[2];
    DumpPeer peer;
    DumpManager dumps;

    @Before
    public void setUp() {
        peer = new DumpPeer().attach(SimulatedHeadset.attach(ADDR));
        HashMap<String, HostStateListener> listeners = new HashMap<>();
        listeners.put("test", new HostStateListener() {
            public void onHostWaitingConnectable() { }
            public void onHostConnected() { linker.initHost(ADDR); }
            public void onHostInitialized() { events.add("initialized"); }
            public void onHostDisconnected() { }
            public void onHostError(int errorType) { }
        });
        AbstractHost host = linker.connectBrEdr(new BrEdrLinkParam(ADDR), listeners);
        assertTrue(SimulatedHeadset.await(() -> events.contains("initialized"), 5000));
        // Passes the listener field, which the instance initializes before setUp runs.
        dumps = new DumpManager("dump", host, listener, host.getLinkParam(), context);
    }

    @After
    public void tearDown() {
        // The manager is destroyed before links are released, then the simulated devices are
        // detached for the next test.
        dumps.destroy();
        linker.releaseAll();
        SimulatedHeadset.detachAll();
    }

    private byte[] readBack(int address, int length) {
        dumps.startMimiDump(address, length, "dump.bin", "test");
        // Waits for length / 256 lines, e.g. 3 for the 768-byte mini dump, then hex-decodes each
        // line in arrival order and joins the bytes.
        assertTrue(SimulatedHeadset.await(() -> lines.size() == length / 256, 10000));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String line : lines) {
            byte[] page = ByteUtils.hexToBytes(line);
            out.write(page, 0, page.length);
        }
        return out.toByteArray();
    }

    @Test
    public void miniDumpIsFoundAndReadBack() {
        byte[] dump = new byte[3 * 256];
        new Random(3).nextBytes(dump);
        peer.putMiniDump(dump);

        dumps.startMiniDump();
        // Flag 1 shows the peer reports a mini dump. Only then is the check queued, and it reports
        // the region through onDumpStart.
        assertTrue(SimulatedHeadset.await(() -> events.contains("minidump 1"), 5000));
        dumps.queueMiniDumpCheck();
        assertTrue(SimulatedHeadset.await(() -> events.contains("start Mini_Dump"), 5000));

        assertArrayEquals(dump, readBack(region[0], region[1]));
    }

    @Test
    public void offlineExceptionLogIsFoundAndReadBack() {
        byte[] log = new byte[2 * 256];
        new Random(4).nextBytes(log);
        peer.putExceptionLog(log);

        dumps.startOfflineDump();
        // Status 1 marks an offline log as present; queuing the dump then reports the region
        // through onDumpAddress.
        assertTrue(SimulatedHeadset.await(() -> events.contains("offline 1"), 5000));
        dumps.queueOfflineDump();
        assertTrue(SimulatedHeadset.await(() -> events.contains("address Exception_Log"), 5000));

        // The reported length must match the 512 bytes the peer holds.
        assertEquals(log.length, region[1]);
        assertArrayEquals(log, readBack(region[0], region[1]));
    }

    @Test
    public void exceptionLogEndAddressKeepsAllFourBytes() {
        GetExceptionLogAddress stage = new GetExceptionLogAddress(dumps);
        // prepare runs before the reply is fed in directly, with no link traffic involved.
        stage.prepare();
        // 05 5B len id status | start 0x08100000 | end 0x08100200, both little-endian
        byte[] reply = {0x05, 0x5B, 11, 0, 0x06, 0x1E, 0, 0, 0, 0x10, 0x08, 0, 0x02, 0x10, 0x08};
        stage.onResponse(0x5B, reply, (byte) 0, 9);

        // 0x08100200 - 0x08100000 = 0x200, or 512 bytes; without the end's top byte 0x08 the
        // difference would be negative.
        assertEquals(0x08100000, region[0]);
        assertEquals(0x200, region[1]);
    }

    @Test
    public void ancPacketAfterALostOneKeepsItsSamples() {
        AbstractLogParser parser = new AncDumpParser();
        // Seq 0 followed by seq 2 means seq 1 was lost.
        parser.init(context, "anc", "test");
        // header: seq at [7], 1 channel at [8], 2 samples (little-endian) at [9..12], ref mic at [13]
        byte[] first = {0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0, 0, 3, 1, 2, 3, 4};
        byte[] third = {0, 0, 0, 0, 0, 0, 0, 2, 1, 2, 0, 0, 0, 3, 5, 6, 7, 8};
        assertTrue(parser.parse(first));
        // clear drops the first packet's output, so getOutput below holds only what parsing the
        // third packet produced.
        parser.clear();
        assertTrue(parser.parse(third));
        // one filler frame for the lost packet, then the packet's own samples
        assertArrayEquals(new byte[]{-1, 0x7F, -1, 0x7F, 5, 6, 7, 8}, parser.getOutput());
        parser.close();
    }

    /**
     * Only the callbacks that tests wait on, plus stop and error, record events; region and lines
     * are filled from the start, address and line callbacks.
     */
    final DumpListener listener = new DumpListener() {
        public void onDumpStart(int address, int length, DumpTypeEnum type, int count) {
            region[0] = address;
            region[1] = length;
            events.add("start " + type);
        }
        // The end address comes first in this callback and the start second; the stored length is
        // end minus start.
        public void onDumpAddress(int endAddress, int startAddress, DumpTypeEnum type, int length) {
            region[0] = startAddress;
            region[1] = endAddress - startAddress;
            events.add("address " + type);
        }
        public void onDumpRegionInfo(int startAddress, int endAddress, DumpTypeEnum type) { }
        public void onOfflineLogStatus(byte status) { events.add("offline " + status); }
        public void onModuleInfo(byte[] data, boolean isLast) { }
        public void onMinidumpFlag(byte flag) { events.add("minidump " + flag); }
        public void onBootReason(String reason) { }
        public void onCpuFilter(byte dsp0, byte pairing, byte bypass) { }
        public void onLine(String line) { lines.add(line); }
        public void onOnlineLine(String line) { }
        public void onBlockEnd() { }
        public void onLogLine(String line) { }
        public void onStageDone(String stage) { }
        public void onStageSuccess(String stage) { }
        public void onStopped(String stage) { events.add("stopped " + stage); }
        public void onRespTimeout(String stage) { }
        public void onError(String tag, String message) { events.add("error " + message); }
        public void onDisconnected() { }
    };
}
