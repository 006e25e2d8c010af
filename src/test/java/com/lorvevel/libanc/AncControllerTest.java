/*
 * Drives AncController against a simulated headset over a BR/EDR link from LinkManager, checking
 * the ANC user-trigger measurement, the coefficient write-back and environment detection. Setup
 * waits for the host to report initialized before it builds the controller. It then registers a
 * proxy listener that turns every AncCallback call into a text event. Each test installs the
 * headset's state handlers, starts a request and polls those events by prefix.
 */
package com.lorvevel.libanc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.liblinker.LinkManager;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.BrEdrLinkParam;

import ancutil.AncUserTriggerLib;
import headset.MmiHeadsetHandlers;
import host.ble.ShadowHeadsetDevice;
import headset.SimulatedHeadset;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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
public class AncControllerTest {
    static final String ADDR = "00:11:22:33:44:99";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Callback threads add to this list while await polls it from the test thread, hence a
     * copy-on-write list; entries look like "onAncTurnOn [0]".
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final LinkManager linker = new LinkManager(RuntimeEnvironment.getApplication());
    SimulatedHeadset headset;
    MmiHeadsetHandlers state;
    AncController controller;
    /**
     * Holds the last AncUserTriggerSettings passed to onAncUserTriggerSettings. The proxy sets it
     * before it records the event, so it is ready once a test sees that event.
     */
    AncUserTriggerSettings result;

    @Before
    public void connect() {
        headset = SimulatedHeadset.attach(ADDR);
        state = new MmiHeadsetHandlers();
        HashMap<String, HostStateListener> listeners = new HashMap<>();
        listeners.put("test", new HostStateListener() {
            public void onHostWaitingConnectable() { }
            // Requests initialization as soon as the link connects; setup then waits for the
            // resulting initialized event before it uses the host.
            public void onHostConnected() { linker.initHost(ADDR); }
            public void onHostInitialized() { events.add("initialized"); }
            public void onHostDisconnected() { }
            public void onHostError(int errorType) { }
        });
        AbstractHost host = linker.connectBrEdr(new BrEdrLinkParam(ADDR), listeners);
        assertTrue(SimulatedHeadset.await(() -> events.contains("initialized"), 5000));
        controller = new AncController(ADDR, host, host.getLinkParam());
        controller.setEnabled(true);
        // Every AncCallback method lands in this handler, which joins the method name and its
        // arguments from Arrays.deepToString into one event, so a call with argument 0 reads
        // "onAncTurnOn [0]". The boolean from add is returned, and the proxy discards it for void
        // methods.
        controller.addListener("test", (AncCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AncCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onAncUserTriggerSettings")) result = (AncUserTriggerSettings) args[0];
                    return events.add(method.getName() + (args == null ? "" : " " + Arrays.deepToString(args)));
                }));
    }

    @After
    public void tearDown() {
        // The controller is destroyed while its host is still linked; then links are released and
        // simulated devices detached, so the next test starts with none.
        controller.destroy();
        linker.releaseAll();
        SimulatedHeadset.detachAll();
    }

    private void await(String prefix) {
        // Polls for up to 15 s for any event starting with prefix; the failure message lists every
        // event seen so far.
        boolean seen = SimulatedHeadset.await(() -> events.stream().anyMatch(e -> e.startsWith(prefix)), 15000);
        assertTrue(prefix + " in " + events, seen);
    }

    @Test
    public void userTriggerMeasuresBothBudsAndWritesTheCoefficientsBack() throws Exception {
        File input = folder.newFolder("in");
        // The user-trigger library is given an input folder holding ut_para.txt and an empty
        // output folder; checkFileStatus returning 0 confirms it accepted them before any headset
        // traffic.
        Files.writeString(new File(input, "ut_para.txt").toPath(), "version=1\nthresholds=30,50\n");
        assertTrue(AncUserTriggerLib.validatePaths(input.getPath(), folder.newFolder("out").getPath()));
        assertEquals(0, AncUserTriggerLib.checkFileStatus());

        state.install(headset);
        controller.startAncUserTrigger(true, true);
        await("onAncUserTriggerSettings");
        assertEquals(0, result.getStatus());
        // These expected values come from the measurement replies of the installed handlers:
        // filter 2, left offset 25 and right offset 10.
        assertEquals(2, result.getFilter());
        assertEquals(25, result.getLeftAncOffset());
        assertEquals(10, result.getRightAncOffset());

        // Writes the measured settings back. The agent receives the right bud's data and the
        // partner receives the left bud's, as the two array checks below assert.
        controller.updateAncUserTriggerCoef(true, result);
        await("onAncTurnOn [0]");
        assertArrayEquals(result.getRightAncData(), state.agentAncCoefficients);
        assertArrayEquals(result.getLeftAncData(), state.partnerAncCoefficients);
    }

    @Test
    public void setsEnvironmentDetectionAndReadsItsReport() {
        state.install(headset);
        // Enabling detection yields a status event with arguments 0 and 1 and leaves the handlers'
        // environmentDetection at 1.
        controller.setEnvironmentDetection(true);
        await("onEnvironmentDetectionStatus [0, 1]");
        assertEquals(1, state.environmentDetection);
        controller.getEnvironmentDetectionInfo();
        await("onEnvironmentDetectionInfo");
    }

    @Test
    public void aFailedMeasurementReportsStatusOneWithTheOffFilter() {
        // A fixed reply for command 0x0E13 is registered before the handlers are installed. The
        // measurement then ends with status 1 and the library's OFF_FILTER.
        headset.register(0x0E13, frame -> new byte[][]{{5, 0x5D, 5, 0, 0x13, 0x0E, 2, 2, 0}});
        state.install(headset);
        controller.startAncUserTrigger(false, true);
        await("onAncUserTriggerSettings");
        assertEquals(1, result.getStatus());
        assertEquals(AncUserTriggerLib.OFF_FILTER, result.getFilter());
    }
}
