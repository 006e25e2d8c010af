/*
 * Drives Mmi1568Controller against a simulated headset whose agent NV store the tests read and
 * edit directly. Setup installs the standard handlers, connects BR/EDR through LinkManager and
 * waits for host init. It then builds and enables the controller and adds a proxy listener that
 * logs each callback as its name plus arguments. Tests issue a read or write and wait for the
 * matching callback string.
 */
package com.lorvevel.libmmi1568;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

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
public class Mmi1568ControllerTest {
    static final String ADDR = "00:11:22:33:44:CC";
    final List<String> events = new CopyOnWriteArrayList<>();
    final LinkManager linker = new LinkManager(RuntimeEnvironment.getApplication());
    SimulatedHeadset headset;
    MmiHeadsetHandlers state;
    Mmi1568Controller controller;

    @Before
    public void connect() {
        headset = SimulatedHeadset.attach(ADDR);
        // install returns the handler state itself, so setup keeps it for the tests to read and
        // edit.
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
        controller = new Mmi1568Controller(ADDR, host, host.getLinkParam());
        controller.setEnabled(true);
        controller.addListener("test", (Mmi1568Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Mmi1568Listener.class},
                (proxy, method, args) -> events.add(method.getName() + (args == null ? "" : " " + Arrays.deepToString(args)))));
    }

    @After
    public void tearDown() {
        controller.destroy();
        linker.releaseAll();
        SimulatedHeadset.detachAll();
    }

    /**
     * Polls for up to 12 seconds and puts the whole event list in the failure message.
     */
    private void await(String event) {
        boolean seen = SimulatedHeadset.await(() -> events.contains(event), 12000);
        assertTrue(event + " in " + events, seen);
    }

    @Test
    public void setsAndReadsTheAutoPowerOffTime() {
        controller.getAutoPowerOffStatus();
        // The stored default reads back as status 0 with a time of 300.
        await("onAutoPowerOffTime [0, 300]");
        controller.setAutoPowerOff(true, 600);
        await("onSetAutoPowerOffStatus [0]");
        // The write lands in the agent NV entry at AUTO_POWER_OFF_KEY. 600 is 0x0258, stored low
        // byte first as 0x58, 0x02 after the leading byte 1, followed by two zero bytes.
        assertArrayEquals(new byte[]{1, 0x58, 0x02, 0, 0}, state.agentNv.get(Mmi1568Controller.AUTO_POWER_OFF_KEY));
        controller.getAutoPowerOffStatus();
        await("onAutoPowerOffTime [0, 600]");
    }

    @Test
    public void aSettingTheHeadsetLacksReadsAsFailed() {
        // Removing the entry leaves the headset without the touch setting, and the controller
        // reports that read as -1 rather than an on or off value.
        state.agentNv.remove(Mmi1568Controller.TOUCH_KEY);
        controller.getTouchStatus();
        await("onTouchOnOff [-1]");
    }
}
