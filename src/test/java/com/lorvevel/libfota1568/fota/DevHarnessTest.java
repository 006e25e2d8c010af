package com.lorvevel.libfota1568.fota;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.LinkManager;
import com.lorvevel.liblinker.model.BrEdrLinkParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import sim.fota.Fota1568Peer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = host.ble.ShadowHeadsetDevice.class)
public class DevHarnessTest {
    List<String> events = new ArrayList<>();

    @Test
    public void single() throws Exception {
        run(false);
    }

    @Test
    public void tws() throws Exception {
        run(true);
    }

    void run(boolean tws) throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; com.lorvevel.liblogger.LorvevelLogger.getInstance().setLogLevel(1);
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        byte[] image = new byte[3 * 4096 + 1000];
        new Random(1).nextBytes(image);
        File file = File.createTempFile("img", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(image); }
        Fota1568Peer peer = new Fota1568Peer(tws, false);
        headset.SimulatedHeadset hs = headset.SimulatedHeadset.attach("00:11:22:33:44:55");
        peer.attach(hs);
        LinkManager linker = new LinkManager(ctx);
        FotaManager mgr = new FotaManager(linker, new BrEdrLinkParam("00:11:22:33:44:55"));
        mgr.addListener(new FotaListener() {
            public void onQueryStarted() { events.add("query"); }
            public void onProgressChanged(int p, AgentPartnerEnum partner) { events.add("p" + p); }
            public void onCommitReady() { events.add("commitReady"); mgr.commitWithBattery(30); }
            public void onRoleSwitchReady() { events.add("rsReady"); }
            public void onRhoNotified() { events.add("rho"); }
            public void onDisconnectedDuringCommit() { events.add("discCommit"); }
            public void onFotaCompleted() { events.add("completed"); }
            public void onFotaError(LorvevelFotaErrorEnum e) { events.add("error " + e); }
        });
        mgr.setFilePath(file.getPath());
        mgr.startFota(30, false, tws, false);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !events.contains("completed") && events.stream().noneMatch(e -> e.startsWith("error"))) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        System.out.println("EVENTS " + events);
        byte[] last = hs.received.get(hs.received.size() - 1);
        System.out.println("RECEIVED " + hs.received.size() + " last " + util.ByteUtils.toHexString(java.util.Arrays.copyOf(last, Math.min(16, last.length))));
        assertTrue(events.contains("completed"));
        assertArrayEquals(image, Arrays.copyOf(peer.agent.firmware, image.length));
    }
}
