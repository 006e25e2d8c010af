/*
 * Runs FotaManager and RelayFotaManager end to end against a Fota1568Peer on a simulated headset.
 * The tests cover single, TWS and relay updates, cancel, failed writes and commits, low battery,
 * oversized images and reruns of an unchanged image. Each test builds a peer and wraps a manager
 * with a listener that logs progress, role switch, completion and errors. It then points the
 * manager at a temp image file, starts the update and waits for completed or any error. Results
 * are checked against the peer's firmware copies, its commit count and how many packets of a given
 * ID it received.
 */
package com.lorvevel.libfota1568.fota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.liblinker.LinkManager;
import com.lorvevel.liblinker.model.BrEdrLinkParam;

import host.ble.ShadowHeadsetDevice;
import headset.SimulatedHeadset;
import sim.fota.Fota1568Peer;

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
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** libfota1568 over SPP to the simulated headset: single, TWS and relay updates, cancel, failures. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class Fota1568Test {
    static final String ADDR = "00:11:22:33:44:55";
    final List<String> events = new CopyOnWriteArrayList<>();
    final LinkManager linker = new LinkManager(RuntimeEnvironment.getApplication());
    /**
     * 13288 bytes: three full 4096-byte blocks plus 1000, so the last block is partial. Some tests
     * replace the array with other sizes before calling imageFile.
     */
    byte[] image = new byte[3 * 4096 + 1000];
    SimulatedHeadset headset;
    /** The progress at which the headset stops answering (none when negative). */
    volatile int holdAt = -1;

    @After
    public void tearDown() {
        linker.releaseAll();
        SimulatedHeadset.detachAll();
    }

    /**
     * Attaches a fresh simulated headset each time and keeps it in headset, so the listener can
     * stop its answers.
     */
    private Fota1568Peer peer(boolean tws, boolean relay) {
        headset = SimulatedHeadset.attach(ADDR);
        return new Fota1568Peer(tws, relay).attach(headset);
    }

    private String imageFile() throws IOException {
        // A fresh Random(7) on every call fills image with identical bytes, so two calls yield two
        // files with the same content. It also overwrites any edits already made to image.
        new Random(7).nextBytes(image);
        File file = File.createTempFile("fota", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        return file.getPath();
    }

    /**
     * Returns its argument, so a subclass such as RelayFotaManager can be wrapped and cast back.
     */
    private FotaManager manager(FotaManager mgr) {
        mgr.addListener(new FotaListener() {
            public void onQueryStarted() { }
            public void onProgressChanged(int progress, AgentPartnerEnum partner) {
                // Answers stop before the progress event is logged, so by the time a test sees
                // this progress the headset is already silent.
                if (progress == holdAt) headset.answering = false;
                events.add("progress " + progress);
            }
            // Commits at once when the manager is ready, passing 30 as the battery argument.
            public void onCommitReady() { events.add("commitReady"); mgr.commitWithBattery(30); }
            public void onRoleSwitchReady() { events.add("roleSwitched"); }
            public void onRhoNotified() { }
            public void onDisconnectedDuringCommit() { }
            public void onFotaCompleted() { events.add("completed"); }
            public void onFotaError(LorvevelFotaErrorEnum error) { events.add("error " + error); }
        });
        return mgr;
    }

    private boolean awaitEnd() {
        // Waits up to 45 s for either outcome; callers assert the result so that a hang fails the
        // test.
        return SimulatedHeadset.await(() -> events.contains("completed") || events.stream().anyMatch(e -> e.startsWith("error")), 45000);
    }

    private byte[] firmware(Fota1568Peer.Bud bud) {
        // Arrays.copyOf truncates or zero-pads the bud's firmware to the image length, so only the
        // image's span is compared.
        return Arrays.copyOf(bud.firmware, image.length);
    }

    @Test
    public void singleUpdateWritesTheImageAndCommits() throws IOException {
        Fota1568Peer peer = peer(false, false);
        FotaManager mgr = manager(new FotaManager(linker, new BrEdrLinkParam(ADDR)));
        mgr.setFilePath(imageFile());
        mgr.startFota(30, false, false, false);

        assertTrue(awaitEnd());
        assertTrue(events.contains("progress 100"));
        assertTrue(events.contains("completed"));
        assertArrayEquals(image, firmware(peer.agent));
        // One commit for one update; the cancel and failure tests expect 0.
        assertEquals(1, peer.commits);
    }

    @Test
    public void twsUpdateSwitchesRolesAndCommitsBothEarbuds() throws IOException {
        Fota1568Peer peer = peer(true, false);
        FotaManager mgr = manager(new FotaManager(linker, new BrEdrLinkParam(ADDR)));
        mgr.setFilePath(imageFile());
        // Unlike the single update, the third argument is true here, and both buds must end up
        // holding image.
        mgr.startFota(30, false, true, false);

        assertTrue(awaitEnd());
        assertTrue(events.contains("roleSwitched"));
        assertTrue(events.contains("completed"));
        assertArrayEquals(image, firmware(peer.agent));
        assertArrayEquals(image, firmware(peer.partner));
    }

    @Test
    public void twsUpdateWritesEveryPageOfAShortLastBatch() throws IOException {
        Fota1568Peer peer = peer(true, false);
        FotaManager mgr = manager(new FotaManager(linker, new BrEdrLinkParam(ADDR)));
        mgr.setFilePath(imageFile());
        // The image's 52 pages in writes of 5 pages leave 2 for the last write.
        FotaStage.BATCH_SIZE = 5;
        try {
            mgr.startFota(30, false, true, false);
            assertTrue(awaitEnd());
        } finally {
            FotaStage.BATCH_SIZE = 1;
        }
        assertTrue(events.contains("completed"));
        assertArrayEquals(image, firmware(peer.agent));
        assertArrayEquals(image, firmware(peer.partner));
    }

    @Test
    public void relayUpdateWritesThePartnerThroughTheAgent() throws IOException {
        Fota1568Peer peer = peer(true, true);
        RelayFotaManager mgr = (RelayFotaManager) manager(new RelayFotaManager(linker, new BrEdrLinkParam(ADDR)));
        String path = imageFile();
        // The same file serves both buds, so the partner must end up holding image.
        mgr.setFilePaths(path, path);
        mgr.startFota(30, false, true, false);

        assertTrue(awaitEnd());
        // The partner is written through the agent, so no role switch is expected.
        assertFalse(events.contains("roleSwitched"));
        assertTrue(events.contains("completed"));
        assertArrayEquals(image, firmware(peer.partner));
        // The peer counts packets by ID, and at least one 0x0D01 packet must have reached it.
        assertTrue(peer.received(0x0D01) > 0);
    }

    @Test
    public void cancelMidTransferSendsTheCancelAndCommitsNothing() throws IOException {
        Fota1568Peer peer = peer(false, false);
        FotaManager mgr = manager(new FotaManager(linker, new BrEdrLinkParam(ADDR)));
        mgr.setFilePath(imageFile());
        // Answers stop at the 20 % progress event, which holds the transfer there until the cancel
        // below.
        holdAt = 20;
        mgr.startFota(30, false, false, false);
        assertTrue(SimulatedHeadset.await(() -> events.contains("progress 20"), 30000));

        // The headset held its answers from 20 %, so the cancel comes mid-transfer however late
        // this thread sees that progress.
        mgr.cancelFotaNow();
        // Answers resume so that the held exchange and the cancel can complete; the last event
        // must then be the cancel error.
        headset.answering = true;

        assertTrue(awaitEnd());
        assertEquals("error USER_CANCELED", events.get(events.size() - 1));
        assertTrue(peer.cancelled);
        assertEquals(0, peer.commits);
    }

    @Test
    public void failedWriteAndLowBatteryAreReportedAsErrors() throws IOException {
        Fota1568Peer peer = peer(false, false);
        // Makes the peer fail packets with ID 0x0402, the same ID that later tests count as
        // writes; with it failing, the update errors and nothing is committed.
        peer.fail(0x0402);
        FotaManager mgr = manager(new FotaManager(linker, new BrEdrLinkParam(ADDR)));
        mgr.setFilePath(imageFile());
        mgr.startFota(30, false, false, false);
        assertTrue(awaitEnd());
        assertTrue(events.contains("error ERROR_STATUS"));
        assertEquals(0, peer.commits);

        events.clear();
        // With the agent's battery at 20, the rerun that passes 30 to startFota ends in
        // BATTERY_LEVEL_LOW.
        peer.agent.battery = 20;
        mgr.startFota(30, false, false, false);
        assertTrue(awaitEnd());
        assertTrue(events.contains("error BATTERY_LEVEL_LOW"));
    }

    @Test
    public void theSameImageAgainIsComparedAndNotRewritten() throws IOException {
        Fota1568Peer peer = peer(false, false);
        FotaManager mgr = manager(new FotaManager(linker, new BrEdrLinkParam(ADDR)));
        mgr.setFilePath(imageFile());
        mgr.startFota(30, false, false, false);
        assertTrue(awaitEnd());
        // Counts the 0x0402 packets of the first full run as the baseline.
        int writes = peer.received(0x0402);

        events.clear();
        mgr.setFilePath(imageFile());
        mgr.startFota(30, false, false, false);
        assertTrue(awaitEnd());
        assertTrue(events.contains("completed"));
        // The rerun with identical bytes sends no further 0x0402 packets yet still commits, for 2
        // commits in all.
        assertEquals(writes, peer.received(0x0402));
        assertEquals(2, peer.commits);
    }

    @Test
    public void aBlankBlockAmongTheSameImageLeavesItUnwritten() throws IOException {
        Fota1568Peer peer = peer(false, false);
        FotaManager mgr = manager(new FotaManager(linker, new BrEdrLinkParam(ADDR)));
        String path = imageFile();
        // Sets the second 4096-byte block, offsets 4096 to 8191, to 0xFF and rewrites the same
        // file with it.
        Arrays.fill(image, 4096, 8192, (byte) 0xFF);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(image);
        }
        mgr.setFilePath(path);
        mgr.startFota(30, false, false, false);
        assertTrue(awaitEnd());
        int writes = peer.received(0x0402);

        events.clear();
        mgr.setFilePath(path);
        mgr.startFota(30, false, false, false);
        assertTrue(awaitEnd());
        assertTrue(events.contains("completed"));
        // The blank block stays unwritten on the rerun too, so the 0x0402 count does not change.
        assertEquals(writes, peer.received(0x0402));
    }

    @Test
    public void anOversizedImageAndAFailedCommitAreReported() throws IOException {
        Fota1568Peer peer = peer(false, false);
        FotaManager mgr = manager(new FotaManager(linker, new BrEdrLinkParam(ADDR)));
        // An image as long as the whole partition is rejected before any 0x0402 packet is sent.
        image = new byte[Fota1568Peer.PARTITION_LENGTH];
        mgr.setFilePath(imageFile());
        mgr.startFota(30, false, false, false);
        assertTrue(awaitEnd());
        assertTrue(events.contains("error FOTA_BIN_FILE_SIZE_TOO_LARGE"));
        assertEquals(0, peer.received(0x0402));

        events.clear();
        image = new byte[4096];
        // A 4096-byte image with packet 0x1C02 failing reaches commitReady but then reports
        // COMMIT_FAIL, which leaves the commit count at 0.
        peer.fail(0x1C02);
        mgr.setFilePath(imageFile());
        mgr.startFota(30, false, false, false);
        assertTrue(awaitEnd());
        assertTrue(events.contains("commitReady"));
        assertTrue(events.contains("error COMMIT_FAIL"));
        assertEquals(0, peer.commits);
    }
}
