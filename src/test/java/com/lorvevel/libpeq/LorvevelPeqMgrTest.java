/*
 * Writes, queries and replaces PEQ settings through LorvevelPeqMgr against a simulated headset
 * whose running EQ id and NV store the tests read directly. Setup installs the standard handlers,
 * connects BR/EDR and waits for host init. It then builds the manager with a callback that keeps
 * the last settings map and logs written ids, the running id and failures as strings. Each test
 * waits for those strings for up to 15 seconds.
 */
package com.lorvevel.libpeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.liblinker.LinkManager;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.BrEdrLinkParam;
import com.lorvevel.libpeq.model.UiData;

import headset.MmiHeadsetHandlers;
import host.ble.ShadowHeadsetDevice;
import headset.SimulatedHeadset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class LorvevelPeqMgrTest {
    static final String ADDR = "00:11:22:33:44:88";
    final List<String> events = new CopyOnWriteArrayList<>();
    final LinkManager linker = new LinkManager(RuntimeEnvironment.getApplication());
    SimulatedHeadset headset;
    MmiHeadsetHandlers state;
    LorvevelPeqMgr manager;
    Map<Integer, UiData> settings;

    @Before
    public void connect() {
        headset = SimulatedHeadset.attach(ADDR);
        state = new MmiHeadsetHandlers().install(headset);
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
        manager = new LorvevelPeqMgr(ADDR, host, host.getLinkParam());
        manager.setCallback(new LorvevelPeqMgr.Callback() {
            public void onEqSettings(Map<Integer, UiData> all, int runningId) { settings = all; events.add("settings running " + runningId); }
            public void onEqWritten(int eqId) { events.add("written " + eqId); }
            public void onFailed(String stageName) { events.add("failed " + stageName); }
        });
    }

    @After
    public void tearDown() {
        manager.destroy();
        linker.releaseAll();
        SimulatedHeadset.detachAll();
    }

    private void await(String event) {
        boolean seen = SimulatedHeadset.await(() -> events.contains(event), 15000);
        assertTrue(event + " in " + events, seen);
    }

    /**
     * Builds one setting with a band per gain. Every band has type 2 and Q 0.7, and band i sits at
     * 220 * (i + 1) Hz, so the second band is at 440.
     */
    private static UiData bands(float... gains) {
        UiData uiData = new UiData();
        uiData.allSampleRates = new int[]{44100, 48000};
        for (int i = 0; i < gains.length; i++) {
            UiData.Band band = new UiData.Band();
            band.bandType = 2;
            band.frequency = 220 * (i + 1);
            band.gainValue = gains[i];
            band.qValue = 0.7f;
            uiData.bands.add(band);
        }
        return uiData;
    }

    @Test
    public void writesACustomEqAndReadsItBackAsTheRunningOne() {
        manager.writeEqSetting(101, bands(3f, -1.5f, 0f));
        await("written 101");
        assertEquals(101, state.runningEq);
        // Writing setting 1 after 101 makes 1 the running one, while 101 stays stored.
        manager.writeEqSetting(1, bands(0f));
        await("written 1");
        manager.queryEqSettings();
        await("settings running 1");
        // List.copyOf keeps the map's iteration order, so the query must return 101 before 1.
        assertEquals(List.of(101, 1), List.copyOf(settings.keySet()));
        // A delta of 0 means gains and frequencies must survive the write and the read exactly.
        assertEquals(-1.5f, settings.get(101).bands.get(1).gainValue, 0f);
        assertEquals(440f, settings.get(101).bands.get(1).frequency, 0f);
    }

    @Test
    public void aWriteAskedForWhileAnotherRunsIsWrittenToo() {
        manager.writeEqSetting(101, bands(3f));
        // This write is queued without waiting for the first, so it is requested while the write
        // of 101 is still running.
        manager.writeEqSetting(102, bands(-2f));
        await("written 102");
        manager.queryEqSettings();
        await("settings running 102");
        // Both ids stored and 102 running shows the second request was neither dropped nor merged
        // into the first.
        assertTrue(settings.keySet() + "", settings.keySet().containsAll(List.of(101, 102)));
    }

    @Test
    public void replacingAnAbsentSettingFailsAndLeavesTheHeadsetAsItWas() {
        manager.replaceEqSetting(7, 101);
        // Id 7 was never written. The failure message carries the missing id, the headset's
        // running EQ stays 0, and no backup NV entry is created.
        await("failed no EQ setting 7");
        assertEquals(0, state.runningEq);
        assertTrue(state.agentNv.get(LorvevelPeqMgr.BACKUP_NV_KEY) == null);
    }
}
