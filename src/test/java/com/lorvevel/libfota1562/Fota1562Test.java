package com.lorvevel.libfota1562;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;
import com.lorvevel.libfota1562.model.FotaSingleParams;
import com.lorvevel.liblinker.LinkManager;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.BrEdrLinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;

import android.os.Handler;
import android.os.Looper;

import headset.SimulatedHeadset;
import host.ble.ShadowHeadsetDevice;
import sim.fota.Fota1562Peer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** libfota1562 over SPP to the simulated headset: a single update query → image → commit, and a failed step. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class Fota1562Test {
    static final String ADDR = "00:11:22:33:44:62";
    final List<String> events = new CopyOnWriteArrayList<>();
    final LinkManager linker = new LinkManager(RuntimeEnvironment.getApplication());
    final byte[] image = new byte[2 * 4096 + 700];
    final Fota1562Peer peer = new Fota1562Peer(false).attach(SimulatedHeadset.attach(ADDR));

    @After
    public void tearDown() {
        FotaListenerMgr.getInstance().removeListener("test");
        linker.releaseAll();
        SimulatedHeadset.detachAll();
    }

    /** Opens the SPP link as the SDK does, then a manager over it that starts the image run when the query asks for it. */
    private FotaManager manager(String path) {
        AbstractHost[] host = new AbstractHost[1];
        HashMap<String, HostStateListener> listeners = new HashMap<>();
        listeners.put("test", new HostStateListener() {
            public void onHostWaitingConnectable() { }
            public void onHostConnected() { host[0].setTransport(AbstractTransport.Type.H4); host[0].initialize(); }
            public void onHostInitialized() { events.add("linked"); }
            public void onHostDisconnected() { }
            public void onHostError(int errorType) { }
        });
        host[0] = linker.connectBrEdr(new BrEdrLinkParam(ADDR), listeners);
        assertTrue(SimulatedHeadset.await(() -> events.contains("linked"), 10000));
        FotaManager mgr = new FotaManager(ADDR, linker);
        mgr.addListener("test", new FotaListener() {
            public void onLog(String msg) { }
            public void onRespStatus(byte status, int cmdId) { }
            public void onStageName(String stageName) { }
            public void onStageStart(String stageName) { }
            public void onProgress(String msg, int taskCount, int completed, int total, int progress) { }
            public void onSingleAction(FotaSingleActionEnum action) { events.add("action " + action); }
            public void onPartnerEvent(AgentPartnerEnum partner, String data) { }
            public void onError(int stage, int error, String message) { events.add("error " + FotaErrorEnum.values()[error]); }
            public void onStatusChanged(FotaSingleInfo info) { events.add("state " + info.state); }
            public void onDualAction(FotaDualActionEnum action) { }
            public void onRunningChanged(boolean isRunning) { }
            public void onTransferResult(FotaDualInfo result) { }
            public void onInterrupted(String message) { events.add("interrupted"); }
            public void onFotaStopped(String message) {
                events.add(message);
                if (message.endsWith("QueryStateStage") && events.contains("action StartFota") && !events.contains("image")) {
                    events.add("image");
                    FotaSingleParams params = new FotaSingleParams();
                    params.action = FotaSingleActionEnum.StartFota;
                    new Handler(Looper.getMainLooper()).post(() -> mgr.startSingleFota(path, params, AgentPartnerEnum.AGENT.getId()));
                }
            }
        });
        return mgr;
    }

    private String imageFile() throws IOException {
        new Random(62).nextBytes(image);
        File file = File.createTempFile("fota1562", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        return file.getPath();
    }

    @Test
    public void singleUpdateWritesTheImageAndCommitsIt() throws IOException {
        FotaManager mgr = manager(imageFile());
        mgr.querySingleFotaInfo();

        assertTrue(events.toString(), SimulatedHeadset.await(() -> events.contains("Completed:DetachResetStage"), 30000));
        assertArrayEquals(image, Arrays.copyOf(peer.agent.firmware, image.length));
        assertTrue(events.contains("state 1102"));
    }

    @Test
    public void aFailedCommitIsReportedAsLowBattery() throws IOException {
        peer.fail(0x1C02, 0x15);
        FotaManager mgr = manager(imageFile());
        mgr.querySingleFotaInfo();

        assertTrue(events.toString(), SimulatedHeadset.await(() -> events.contains("error BATTERY_LOW"), 30000));
        assertTrue(SimulatedHeadset.await(() -> peer.stopped, 5000));
    }
}
