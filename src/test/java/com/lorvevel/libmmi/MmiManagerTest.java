/*
 * Drives MmiManager against a simulated headset over a real LinkManager BR/EDR link. Setup
 * attaches the headset and connects. The connected callback starts host init, and the manager is
 * built on that host only after the initialized event. A dynamic proxy sends every listener
 * callback into one thread-safe event list, and tests wait for exact event strings while reading
 * the handler state the headset keeps. The static default timeout is changed per test and reset in
 * teardown, because it outlives each instance.
 */
package com.lorvevel.libmmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.LinkManager;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.BrEdrLinkParam;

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

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class MmiManagerTest {
    static final String ADDR = "00:11:22:33:44:77";
    final List<String> events = new CopyOnWriteArrayList<>();
    final LinkManager linker = new LinkManager(RuntimeEnvironment.getApplication());
    SimulatedHeadset headset;
    MmiHeadsetHandlers state;
    MmiManager manager;

    @Before
    public void connect() {
        // A stage waits for its reply as long as a test awaits it, rather than retrying on a timer
        // that a loaded run can outlast; the timeout tests shorten it.
        MmiManager.DEFAULT_TIMEOUT_MS = 12000;
        headset = SimulatedHeadset.attach(ADDR);
        state = new MmiHeadsetHandlers();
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
        // The proxy records a call as its method name plus the deep string of its arguments, so
        // onPairReceived(0, 80) becomes "onPairReceived [0, 80]". A call with no arguments keeps
        // just the name.
        manager.registerListener("test", (LorvevelMmiListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LorvevelMmiListener.class},
                (proxy, method, args) -> events.add(method.getName() + (args == null ? "" : " " + Arrays.deepToString(args)))));
    }

    @After
    public void tearDown() {
        manager.destroy();
        linker.releaseAll();
        SimulatedHeadset.detachAll();
        // DEFAULT_TIMEOUT_MS is static, so it goes back to 2000 here or the next test would
        // inherit this test's value.
        MmiManager.DEFAULT_TIMEOUT_MS = 2000;
    }

    /**
     * Sets both the static default and this manager's own timeout to 1500 ms, so a stage and its
     * retries time out well inside the 12-second await.
     */
    private void shortTimeouts() {
        MmiManager.DEFAULT_TIMEOUT_MS = 1500;
        manager.setTimeoutMs(1500);
    }

    private void await(String event) {
        boolean seen = SimulatedHeadset.await(() -> events.contains(event), 12000);
        assertTrue(event + " in " + events, seen);
    }

    @Test
    public void readsBatteryOfBothBudsAndTheAncStatus() {
        state.install(headset);
        state.ancFilter = 3;
        state.ancGain = 250;
        manager.queueGetBattery(AgentPartnerEnum.AGENT.getId());
        manager.queueGetBattery(AgentPartnerEnum.PARTNER.getId());
        manager.queueGetAncStatus();
        // Neither battery was set, so 80 and 60 are the handler state's defaults, one reply per
        // side.
        await("onPairReceived [0, 80]");
        await("onPairReceived [1, 60]");
        await("onByteShort [3, 250]");
        await("OnRespSuccess [GetAncStatusStage]");
    }

    @Test
    public void turnsAncOnWithAFilterAndGainThenOff() {
        state.install(headset);
        manager.queueStagePair((byte) 2, (byte) 1);
        manager.queueShortStage((short) 75);
        await("onShortValue [75]");
        // The pair and short stages were queued back to back, and once the later callback arrives
        // the headset state holds both writes.
        assertEquals(2, state.ancFilter);
        assertEquals(75, state.passThruGain);
        manager.queueAncOff();
        await("onStatus [0]");
        assertEquals(0, state.ancFilter);
    }

    @Test
    public void readsFirmwareVersionAndRingsFindMyBuds() {
        state.install(headset);
        state.agentFwVersion = "v9.8.7";
        manager.queueAgentPartnerId(AgentPartnerEnum.AGENT);
        await("onPartnerName [0, v9.8.7]");
        manager.queueStageTriple((byte) 0, (byte) 1, (byte) 0);
        manager.queueStageP();
        await("onModeChanged [1]");
        assertEquals(1, state.findMeState);
    }

    @Test
    public void errorStatusStopsTheQueueWhenStopOnFailIsSet() {
        manager.setStopOnFail(true);
        // This handler is registered before the standard ones are installed. It answers command
        // 0x0E06 with a fixed frame, which the ANC-off stage must report as stopped.
        headset.register(0x0E06, frame -> new byte[][]{{5, 0x5B, 4, 0, 0x06, 0x0E, 3, 0x0B}});
        state.install(headset);
        manager.queueDefaultStage();
        manager.queueAncOff();
        manager.queueGetBattery(AgentPartnerEnum.AGENT.getId());
        await("onStopped [AncOffStage]");
        assertTrue(events.contains("OnRespSuccess [PartnerListStage]"));
        // A never-true wait of 300 ms gives a queue that wrongly carried on time to run the
        // battery stage before the check that it did not.
        SimulatedHeadset.await(() -> false, 300);
        assertTrue(events.stream().noneMatch(e -> e.startsWith("onPairReceived")));
    }

    @Test
    public void unansweredStageIsRetriedThreeTimesThenTimesOut() {
        shortTimeouts();
        // With answering off, the headset still records frames but sends nothing back, so the
        // battery stage can only end by timing out.
        headset.answering = false;
        state.install(headset);
        manager.queueGetBattery(AgentPartnerEnum.AGENT.getId());
        await("onResponseTimeout");
        // Counts battery requests by the two id bytes at offsets 4 and 5. One first send plus
        // three retries makes 4.
        assertEquals(4, headset.received.stream().filter(f -> f[4] == (byte) 0xD6 && f[5] == 0x0C).count());
    }

    @Test
    public void aDualNvUpdateWhoseAgentFileCannotBeReadLeavesNoPartnerWriteQueued() throws Exception {
        state.install(headset);
        File partner = File.createTempFile("partner", ".bin");
        Files.write(partner.toPath(), new byte[]{(byte) 0xF0, (byte) 0xF2, 1, 0, 1});
        // The agent path does not exist. The call returns 0, and the following battery stage still
        // completes, showing the queue was not left stuck.
        assertEquals(0, manager.startDualNvrUpdate(partner.getPath() + ".missing", partner.getPath()));
        manager.queueGetBattery(AgentPartnerEnum.AGENT.getId());
        await("onPairReceived [0, 80]");
        assertTrue(headset.received.stream().noneMatch(f -> SimulatedHeadset.u16(f, 4) == 0x0D01));
    }

    @Test
    public void replyWithAnotherIdOrTypeDoesNotEndTheStage() {
        shortTimeouts();
        // The handler answers 0x0CD6 with a fixed frame that must not be accepted as the battery
        // reply. The stage times out, and neither result callback is seen by then.
        headset.register(0x0CD6, frame -> new byte[][]{{5, 0x5B, 5, 0, (byte) 0xD6, 0x0C, 0, 0, 10}});
        state.install(headset);
        manager.queueGetBattery(AgentPartnerEnum.AGENT.getId());
        manager.queueGetAncStatus();
        await("onResponseTimeout");
        assertTrue(events.stream().noneMatch(e -> e.startsWith("onPairReceived") || e.startsWith("onByteShort")));
    }
}
