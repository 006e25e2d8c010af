/*
 * Connects to a simulated headset over BR/EDR through LinkManager and drives LorvevelCommonMgr's
 * chip name, NVDM version and device type reads. It checks the replies, a timeout, stop-on-failure
 * and disconnects. The connect helper records each host state change as a text event and calls
 * initHost once connected. The manager helper records each read result. Tests set fields of the
 * simulated headset before a read, then poll the shared event list for the expected text.
 */
package com.lorvevel.libcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorvevel.liblinker.LinkManager;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.BrEdrLinkParam;

import host.ble.ShadowHeadsetDevice;
import headset.SimulatedHeadset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class LorvevelCommonMgrTest {
    static final String ADDR = "00:11:22:33:44:55";
    /**
     * Both host and manager callbacks add to this list from their own threads while the test
     * thread polls it, so a thread-safe list is used.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final Context context = RuntimeEnvironment.getApplication();
    final LinkManager linker = new LinkManager(context);

    @After
    public void tearDown() {
        linker.releaseAll();
        SimulatedHeadset.detachAll();
    }

    private AbstractHost connect(String address) {
        HashMap<String, HostStateListener> listeners = new HashMap<>();
        listeners.put("test", new HostStateListener() {
            public void onHostWaitingConnectable() { events.add("waiting"); }
            // Requests initialization as soon as the link connects; tests wait for the initialized
            // event before they build a manager.
            public void onHostConnected() { events.add("connected"); linker.initHost(address); }
            public void onHostInitialized() { events.add("initialized"); }
            public void onHostDisconnected() { events.add("disconnected"); }
            public void onHostError(int errorType) { events.add("error " + errorType); }
        });
        return linker.connectBrEdr(new BrEdrLinkParam(address), listeners);
    }

    private LorvevelCommonMgr manager(AbstractHost host) {
        // Every manager is built for ADDR, the address of the headset that the read tests attach.
        LorvevelCommonMgr mgr = new LorvevelCommonMgr(ADDR, host, host.getLinkParam());
        mgr.addListener("test", new LorvevelCommonListener() {
            public void OnRespSuccess(String msg) { }
            // Each read reports a success flag and its value, and events such as "type true 1 2"
            // carry both, so tests match the exact outcome.
            public void onNotifyReadChipName(boolean ok, String value) { events.add("chip " + ok + " " + value); }
            public void onNotifyReadDeviceType(boolean ok, byte v0, byte v1) { events.add("type " + ok + " " + v0 + " " + v1); }
            public void onNotifyReadNvdmVersion(boolean ok, byte version) { events.add("nvdm " + ok + " " + version); }
            public void onNotifyAvailableDstId(byte dstType, byte dstId) { }
            public void onResponseTimeout() { events.add("timeout"); }
            public void onStopped(String reason) { events.add("stopped " + reason); }
        });
        return mgr;
    }

    @Test
    public void readsChipFactsOverSppFromTheHeadset() {
        SimulatedHeadset headset = SimulatedHeadset.attach(ADDR);
        // These fields are set before connecting, and the headset answers each read with them.
        headset.chipName = "AB1568_DUAL_CHIP";
        headset.nvdmVersion = 2;
        headset.deviceType = new byte[]{1, 2};
        AbstractHost host = connect(ADDR);
        assertTrue(SimulatedHeadset.await(() -> events.contains("initialized"), 5000));

        LorvevelCommonMgr mgr = manager(host);
        mgr.readChipName();
        assertTrue(SimulatedHeadset.await(() -> events.contains("chip true AB1568_DUAL_CHIP"), 5000));
        mgr.getNvdmVersion();
        assertTrue(SimulatedHeadset.await(() -> events.contains("nvdm true 2"), 5000));
        mgr.getDeviceType();
        assertTrue(SimulatedHeadset.await(() -> events.contains("type true 1 2"), 5000));
        // Confirms the host went straight from connected to initialized, with no waiting or error
        // event before them.
        assertEquals(List.of("connected", "initialized"), events.subList(0, 2));
    }

    @Test
    public void unansweredReadTimesOutAndFailedReadStopsTheManager() {
        SimulatedHeadset headset = SimulatedHeadset.attach(ADDR);
        AbstractHost host = connect(ADDR);
        assertTrue(SimulatedHeadset.await(() -> events.contains("initialized"), 5000));
        LorvevelCommonMgr mgr = manager(host);

        // With answering off, the headset ignores the request, so the manager's response timeout
        // must fire within 10 s.
        headset.answering = false;
        mgr.getNvdmVersion();
        assertTrue(SimulatedHeadset.await(() -> events.contains("timeout"), 10000));

        headset.answering = true;
        headset.deviceType = new byte[0];
        // Stop-on-failure together with an empty device type reply makes the manager stop and
        // report the reason "getDeviceType failed".
        mgr.setMgrStopWhenFail(true);
        mgr.getDeviceType();
        assertTrue(SimulatedHeadset.await(() -> events.contains("stopped getDeviceType failed"), 5000));
        mgr.readChipName();
        // The always-false condition turns this into a plain 300 ms wait. That gives a chip reply
        // time to arrive if the stopped manager still sent the read.
        SimulatedHeadset.await(() -> false, 300);
        assertTrue(events.stream().noneMatch(e -> e.startsWith("chip")));
    }

    @Test
    public void shortDeviceTypeReplyIsReportedAsFailedWhenNotStopping() {
        SimulatedHeadset headset = SimulatedHeadset.attach(ADDR);
        // A one-byte device type reply is too short; without stop-on-failure it is reported as
        // failed with both bytes 0.
        headset.deviceType = new byte[]{1};
        AbstractHost host = connect(ADDR);
        assertTrue(SimulatedHeadset.await(() -> events.contains("initialized"), 5000));
        manager(host).getDeviceType();
        assertTrue(SimulatedHeadset.await(() -> events.contains("type false 0 0"), 2000));
    }

    @Test
    public void disconnectAndAbsentDeviceEndDisconnected() {
        SimulatedHeadset.attach(ADDR);
        connect(ADDR);
        assertTrue(SimulatedHeadset.await(() -> events.contains("initialized"), 5000));
        linker.disconnect(ADDR);
        assertTrue(SimulatedHeadset.await(() -> events.contains("disconnected"), 5000));
        assertTrue(!linker.isConnected(ADDR));

        events.clear();
        // No simulated headset is attached at this address. After the clear above, the attempt
        // must end in disconnected without ever reporting connected.
        connect("00:11:22:33:44:66");
        assertTrue(SimulatedHeadset.await(() -> events.contains("disconnected"), 8000));
        assertTrue(!events.contains("connected"));
    }
}
