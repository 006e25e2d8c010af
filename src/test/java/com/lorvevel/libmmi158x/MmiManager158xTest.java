/*
 * Runs the 158x MmiManager's setup and test stage sequences against a simulated headset and checks
 * the gesture map it reads back. Gesture entries to write go into the static
 * PeerKeyRecord.peerKeyMap before the stages are queued. Teardown clears that map because it
 * outlives the test. The proxy listener records only method names, but it keeps the entry list
 * passed to onListData so the test can inspect it.
 */
package com.lorvevel.libmmi158x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.liblinker.LinkManager;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.BrEdrLinkParam;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.model.PeerKeyRecord;

import headset.MmiHeadsetHandlers;
import host.ble.ShadowHeadsetDevice;
import headset.SimulatedHeadset;
import keymap.KeyMapEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class MmiManager158xTest {
    static final String ADDR = "00:11:22:33:44:BB";
    final List<String> events = new CopyOnWriteArrayList<>();
    final LinkManager linker = new LinkManager(RuntimeEnvironment.getApplication());
    MmiManager manager;
    List<KeyMapEntry> readBack;

    @Before
    public void connect() {
        new MmiHeadsetHandlers().install(SimulatedHeadset.attach(ADDR));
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
        manager = new MmiManager(ADDR, host, host.getLinkParam());
        manager.addListener("test", (LorvevelMmiListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LorvevelMmiListener.class}, (proxy, method, args) -> {
                    // The read-back list is the third argument of onListData. It is captured
                    // before the name is recorded, so it is already set once the event is seen.
                    if (method.getName().equals("onListData")) readBack = (List<KeyMapEntry>) args[2];
                    return events.add(method.getName());
                }));
    }

    @After
    public void tearDown() {
        manager.destroy();
        linker.releaseAll();
        SimulatedHeadset.detachAll();
        // peerKeyMap is static, so without this clear the next test would start with these
        // entries.
        PeerKeyRecord.peerKeyMap.clear();
    }

    private void await(String event) {
        boolean seen = SimulatedHeadset.await(() -> events.contains(event), 15000);
        assertTrue(event + " in " + events, seen);
    }

    @Test
    public void writesTheAgentsGesturesAndReadsThemBack() {
        manager.setDebugEnabled(false);
        PeerKeyRecord.peerKeyMap.add(new KeyMapEntry(1, 1));
        PeerKeyRecord.peerKeyMap.add(new KeyMapEntry(3, 2));
        // The setup stages are awaited through onEnabled before the test stages are queued, so the
        // read-back runs after the write.
        manager.queueSetupStages(true, false);
        await("onEnabled");
        manager.queueTestStages(true, false);
        await("onListData");
        Map<Integer, Integer> actions = new HashMap<>();
        // Indexes the read-back list by gesture id, so a later duplicate id would overwrite an
        // earlier one.
        for (KeyMapEntry entry : readBack) actions.put(entry.getGestureId(), entry.getActionId());
        assertEquals(Integer.valueOf(1), actions.get(1));
        assertEquals(Integer.valueOf(2), actions.get(3));
        // Gesture 5 was not written, so its 209 comes from the headset's own map. This shows the
        // read returns more than the written entries.
        assertEquals(Integer.valueOf(209), actions.get(5));
    }
}
