/*
 * Drives MmiDevice against a simulated headset whose standard handlers are installed before the
 * BR/EDR link comes up. The link is made through LinkManager, host init starts from the connected
 * callback, and the device is built only after the initialized event. A dynamic proxy turns every
 * MmiCallback call into a string of method name and arguments in one event list. The tests poll
 * that list for up to 12 seconds per event.
 */
package com.lorvevel.libmmi1562;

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

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class MmiDeviceTest {
    static final String ADDR = "00:11:22:33:44:AA";
    final List<String> events = new CopyOnWriteArrayList<>();
    final LinkManager linker = new LinkManager(RuntimeEnvironment.getApplication());
    SimulatedHeadset headset;
    MmiHeadsetHandlers state;
    MmiDevice device;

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
        device = new MmiDevice(ADDR, host, host.getLinkParam());
        // Each call becomes a string such as "notifyOnBattery [1, 35]", the same form the tests
        // await.
        device.setCustomCallback("test", (MmiCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MmiCallback.class},
                (proxy, method, args) -> events.add(method.getName() + (args == null ? "" : " " + Arrays.deepToString(args)))));
    }

    @After
    public void tearDown() {
        device.destroy();
        linker.releaseAll();
        SimulatedHeadset.detachAll();
    }

    private void await(String event) {
        boolean seen = SimulatedHeadset.await(() -> events.contains(event), 12000);
        assertTrue(event + " in " + events, seen);
    }

    @Test
    public void readsBothBudsBatteryWithTheSideFromTheReply() {
        // Only the partner changes, and the agent stays at the handler default, awaited below as
        // 80.
        state.partnerBattery = 35;
        device.queueGetBattery(AgentPartnerEnum.AGENT.getId());
        device.queueGetBattery(AgentPartnerEnum.PARTNER.getId());
        // Both queries report through the same callback, so the first argument, 0 or 1, must match
        // the queried bud or the awaited strings never appear.
        await("notifyOnBattery [0, 80]");
        await("notifyOnBattery [1, 35]");
    }

    @Test
    public void turnsAncOffThroughTheOffFilter() {
        state.ancFilter = 3;
        // Filter byte 0 is the off filter: the headset's stored filter drops from 3 to 0 and the
        // callback reports 0.
        device.queueByteParam((byte) 0);
        await("notifyPassthruFilter [0]");
        assertEquals(0, state.ancFilter);
    }
}
