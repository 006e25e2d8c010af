/*
 * Drives the SDK singleton end to end against a simulated headset at one fixed address. Each test
 * attaches the headset and its handler state, connects over SPP with a chosen chip name, then
 * calls the device, PEQ or FOTA control. It then checks both the reported results and the
 * headset's state. Results from every listener go into one shared list, and await() takes them
 * oldest first, so each assertion gets the next result in the order results arrived. Handler state
 * (ANC values, the agent and partner NV blocks) is set before a call to steer the headset's
 * answers and read afterwards to see what the SDK wrote.
 */
package com.lorvevel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.PEQControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelEQPayload;
import com.lorvevel.sdk.api.message.LorvevelEQSettings;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.FotaStatus;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import headset.MmiHeadsetHandlers;
import headset.SimulatedHeadset;
import host.ble.ShadowHeadsetDevice;
import sim.fota.Fota155xPeer;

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
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDK façade as the app joins it: connect over SPP, then the device, PEQ and FOTA controls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class LorvevelSDKTest {
    /**
     * attach() and connect() both use this address, so the connector's target is the headset the
     * handlers were installed on.
     */
    static final String ADDR = "00:11:22:33:44:55";
    /**
     * getInstance gives every test instance the same SDK, which is why tearDown destroys it and
     * connect calls init again each time.
     */
    final LorvevelSDK sdk = LorvevelSDK.getInstance();
    /**
     * Thread-safe because listener callbacks may run on SDK threads while the test thread polls
     * and removes; it holds message contents on success and status codes otherwise.
     */
    final List<Object> results = new CopyOnWriteArrayList<>();
    SimulatedHeadset headset;
    MmiHeadsetHandlers state;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs before each test, so every test gets a newly attached headset and handler state left at
     * its defaults.
     */
    @Before
    public void attach() {
        headset = SimulatedHeadset.attach(ADDR);
        state = new MmiHeadsetHandlers().install(headset);
    }

    private void connect(String chipName) {
        // Set before the SDK connects, so the headset gives this name during the connection under
        // test.
        headset.chipName = chipName;
        // The wait below checks whether STATUS_CONNECTED is among the statuses rather than the
        // last one, so statuses reported after it do not fail the check.
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        // init runs in every connect because tearDown destroyed the singleton after the previous
        // test.
        sdk.init(RuntimeEnvironment.getApplication());
        sdk.getLorvevelConnector().registerConnectionListener(new Connector.ConnectionListener() {
            public void onStatusChanged(int status) { statuses.add(status); }
            public void onMessage(LorvevelBaseMsg msg) { }
        });
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(ADDR);
        device.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP);
        sdk.getLorvevelConnector().connect(device);
        assertTrue(SimulatedHeadset.await(() -> statuses.contains(Connector.STATUS_CONNECTED), 10000));
        // The connector reads the TWS status (0x0D00) right after reporting the connection; the
        // requests that depend on the partner wait until that read has ended.
        assertTrue(SimulatedHeadset.await(() -> LorvevelSDK.runningFlow == null && headset.received.stream()
                .anyMatch(frame -> SimulatedHeadset.u16(frame, 4) == 0x0D00), 10000));
    }

    @After
    public void tearDown() {
        // Undoes connect and attach for the shared singleton and the static headset registry, so
        // no connection or headset outlives the test.
        sdk.destroy();
        SimulatedHeadset.detachAll();
    }

    /**
     * A failure is stored as its LorvevelStatusCode, so the casts after await() throw and the
     * instanceof checks fail when a call does not succeed.
     */
    private final LorvevelDeviceListener listener = new LorvevelDeviceListener() {
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) { results.add(code == LorvevelStatusCode.STATUS_SUCCESS ? msg.getMsgContent() : code); }
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) { results.add(code == LorvevelStatusCode.STATUS_SUCCESS ? msg.getMsgContent() : code); }
    };

    /**
     * Waits up to 15 s for any result and removes the oldest; a result left unconsumed is what the
     * next await returns.
     */
    private Object await() {
        assertTrue(SimulatedHeadset.await(() -> !results.isEmpty(), 15000));
        return results.remove(0);
    }

    @Test
    public void readsBothBatteriesThroughTheDeviceControl() {
        // The test sets no battery levels, so 80 and 60 are the handlers' defaults for the two
        // buds.
        connect("AB1552");
        sdk.getDeviceControl().getBatteryInfo(listener);
        LorvevelBatteryInfo info = (LorvevelBatteryInfo) await();
        assertEquals(80, info.getMasterLevel());
        assertEquals(60, info.getSlaveLevel());
    }

    /**
     * Device info and battery of both buds, the ANC read, and an ANC change saved to both buds' NV
     * block 0xE1E0, through the device control the chip name picks.
     */
    private LorvevelDeviceControl runsTheDeviceJobs(String chipName) {
        connect(chipName);
        LorvevelDeviceControl control = sdk.getDeviceControl();
        control.getDeviceInfo(listener);
        // Device info comes back as a list with one entry per bud, hence the size of 2.
        assertEquals(2, ((List<?>) await()).size());
        control.getBatteryInfo(listener);
        LorvevelBatteryInfo battery = (LorvevelBatteryInfo) await();
        assertEquals(80, battery.getMasterLevel());
        assertEquals(60, battery.getSlaveLevel());

        // The headset will report filter 2, which must come back as ANC2's ordinal, and gain 80,
        // which must come back as 0.8. The passthrough gain of 0.5 is not set here.
        state.ancFilter = 2;
        state.ancGain = 80;
        control.getAncSetting(listener);
        LorvevelAncSettings read = (LorvevelAncSettings) ((List<?>) await()).get(0);
        assertEquals(LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal(), read.getFilter());
        assertEquals(0.8, read.getGain(), 1e-9);
        assertEquals(0.5, read.getPassthruGain(), 1e-9);

        // The agent's NV block is checked right after the result, but the partner's is awaited, so
        // the partner write may land after the result arrives.
        control.setAncSetting(anc(LorvevelAncSettings.UI_ANC_FILTER.ANC3, 0.75), true, listener);
        assertTrue(await() instanceof List);
        assertEquals(3, state.ancFilter);
        // 3 is ANC3, 75 is the set gain 0.75 times 100 and 50 is the passthrough gain 0.5 read
        // above, times 100.
        byte[] saved = {1, 3, 0, 0, 75, 0, 50, 0, 1, 0, 0, 0};
        assertArrayEquals(saved, state.agentNv.get(0xE1E0));
        assertTrue(SimulatedHeadset.await(() -> Arrays.equals(saved, state.partnerNv.get(0xE1E0)), 5000));
        return control;
    }

    /**
     * Only filter, gain and ANC mode 1 are set; the passthrough gain is left unset, and the 155x
     * test shows it is written as 0 when nothing was read before.
     */
    private static LorvevelAncSettings anc(LorvevelAncSettings.UI_ANC_FILTER filter, double gain) {
        LorvevelAncSettings settings = new LorvevelAncSettings();
        settings.setFilter(filter.ordinal());
        settings.setGain(gain);
        settings.setAncMode(1);
        return settings;
    }

    /** The ANC user trigger measures both buds and reports the filter and offsets its library picks. */
    private void runsTheAncUserTrigger(LorvevelDeviceControl control) throws Exception {
        // ut_para.txt is written into the folder given as the input path before the trigger
        // starts; the TemporaryFolder rule removes both folders afterwards.
        File input = folder.newFolder();
        Files.writeString(new File(input, "ut_para.txt").toPath(), "version=1\nthresholds=30,50\n");
        LorvevelAncUserTriggerSettings settings = new LorvevelAncUserTriggerSettings();
        settings.setInputPath(input.getPath());
        settings.setOutputPath(folder.newFolder().getPath());
        control.startAncUserTrigger(settings, listener);
        LorvevelAncUserTriggerSettings result = (LorvevelAncUserTriggerSettings) await();
        assertEquals(2, result.getFilter());
        assertEquals(25, result.getLeftAncOffset());
        assertEquals(10, result.getRightAncOffset());
    }

    @Test
    public void ab1562ReadsInfoBatteryAndAncAndSavesAnAncChange() {
        // Only the device jobs run for this chip name; the two tests below also run the ANC user
        // trigger on the control returned.
        runsTheDeviceJobs("AB1562");
    }

    @Test
    public void ab1568RunsTheDeviceJobsAndTheAncUserTrigger() throws Exception {
        runsTheAncUserTrigger(runsTheDeviceJobs("AB1568"));
    }

    @Test
    public void ab158xRunsTheDeviceJobsAndTheAncUserTrigger() throws Exception {
        runsTheAncUserTrigger(runsTheDeviceJobs("AB1585"));
    }

    @Test
    public void savesAnAncChangeOn155xOverTheNvBlockItReadsFirst() {
        connect("AB1552");
        // Seeds the block the set reads first. No ANC read comes before the set, so the position
        // holding 50 is written as 0, 0 becomes filter 3, 100 becomes 75 and the flags byte 0x10
        // becomes 0x11.
        state.agentNv.put(0xE18C, new byte[]{0x10, 0, 100, 0, 50, 0});
        sdk.getDeviceControl().setAncSetting(anc(LorvevelAncSettings.UI_ANC_FILTER.ANC3, 0.75), true, listener);
        assertTrue(await() instanceof List);
        // The flags byte comes from the block read; the gains are the ones set and last read.
        assertArrayEquals(new byte[]{0x11, 3, 75, 0, 0, 0}, state.agentNv.get(0xE18C));
        // Unlike the other chips' test, the partner copy is checked without waiting, so it must
        // already be written when the result arrives.
        assertArrayEquals(new byte[]{0x11, 3, 75, 0, 0, 0}, state.partnerNv.get(0xE18C));
    }

    @Test
    public void setsAnEqAndReadsItBackAsTheRunningOne() {
        connect("AB1552");
        LorvevelEQPayload payload = new LorvevelEQPayload();
        LorvevelEQPayload.EQIDParam band = new LorvevelEQPayload.EQIDParam();
        band.setBandType(2);
        band.setFrequency(440);
        band.setGainValue(-1.5f);
        band.setQValue(0.7f);
        payload.setIirParams(List.of(band));
        // A single band, so bandCount 1 matches the list's size.
        payload.setBandCount(1);
        payload.setAllSampleRates(new int[]{44100, 48000});
        sdk.getPEQControl().setEQSetting(101, payload, true, listener);
        // await() returns an Object, so assertEquals compares it with the boxed 101 by equals, and
        // the result must be an Integer to match.
        assertEquals(101, await());
        sdk.getPEQControl().getRunningEQSetting(listener);
        @SuppressWarnings("unchecked") List<LorvevelEQSettings> running = (List<LorvevelEQSettings>) await();
        assertEquals(1, running.size());
        assertEquals(101, running.get(0).getCategoryId());
        // -1.5 is exact in binary floating point, so a delta of 0 requires the gain to come back
        // unchanged from the headset.
        assertEquals(-1.5f, running.get(0).getEqPayload().getIirParams().get(0).getGainValue(), 0f);
    }

    /** A listener that unregisters on its first result; the one after it and a flow without a listener still count. */
    @Test
    public void globalListenersHearAResultWhenOneUnregistersOnIt() {
        connect("AB1552");
        PEQControl peq = sdk.getPEQControl();
        LorvevelDeviceListener once = new LorvevelDeviceListener() {
            // Removes itself from inside its own callback, during the dispatch that is also
            // delivering to the listener registered after it.
            public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) { peq.unregisterGlobalListener(this); }
            public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) { }
        };
        peq.registerGlobalListener(once);
        peq.registerGlobalListener(listener);
        try {
            // With a null listener the call has no listener of its own, so a result can reach
            // results only through the global listener.
            peq.getRunningEQSetting(null);
            assertTrue(await() instanceof List);
        } finally {
            // Unregistered even when the assertion fails, because the PEQ control belongs to the
            // singleton and could otherwise still hold this listener in later tests.
            peq.unregisterGlobalListener(listener);
        }
    }

    @Test
    public void updatesAn155xHeadsetFromAnImageFile() throws Exception {
        connect("AB1552");
        // The peer answers the FOTA exchange on the same headset and keeps the written partition
        // and the applied firmware for the checks below.
        Fota155xPeer peer = new Fota155xPeer().attach(headset);
        // 8892 bytes: two full 4096-byte blocks and a 700-byte tail, so the image does not end on
        // a block boundary; seed 5 gives the same bytes on every run.
        byte[] image = new byte[2 * 4096 + 700];
        new Random(5).nextBytes(image);
        File file = File.createTempFile("fota155x", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        LorvevelFOTAControl fota = sdk.getFotaControl();
        assertEquals("v1.2.3", fota.requestDFUInfo(FotaSettings.FotaTargetEnum.Single).getFwVersion());
        List<Integer> progress = new CopyOnWriteArrayList<>();
        fota.startDataTransfer(new FotaSettings(FotaSettings.FotaTypeEnum.Typical, FotaSettings.FotaTargetEnum.Single, file.getPath(), null),
                new LorvevelFOTAControl.LorvevelFOTAStatusListener() {
                    public void onFotaProgressChanged(int p) { progress.add(p); }
                    public void onFotaStatusChanged(FotaStatus status) { results.add(status); }
                });
        // STARTED must come first; the later await() for REBOOT then shows that no other status
        // arrived between them.
        assertEquals(FotaStatus.STATUS_STARTED, await());
        // The transfer paces each packet by counted sleeps, which a busy machine stretches.
        assertTrue(SimulatedHeadset.await(() -> results.contains(FotaStatus.STATUS_REBOOT), 60000));
        assertEquals(FotaStatus.STATUS_REBOOT, await());
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // Only the first image.length bytes of the partition are compared, since the partition may
        // be longer.
        assertArrayEquals(image, Arrays.copyOf(peer.partition[0], image.length));
        fota.applyNewFirmware(30);
        // The firmware array is filled after applyNewFirmware returns, so the test polls for up to
        // 15 s.
        assertTrue(SimulatedHeadset.await(() -> peer.firmware[0].length > 0, 15000));
        assertArrayEquals(image, peer.firmware[0]);
    }

    /** A cancel the 155x headset sends during the transfer ends the update with one failure, not two. */
    @Test
    public void aCancelFromThe155xHeadsetIsReportedOnce() throws Exception {
        connect("AB1552");
        new Fota155xPeer().attach(headset);
        // 16384 bytes, four full blocks, in a TemporaryFolder file that is removed after the test.
        byte[] image = new byte[4 * 4096];
        new Random(5).nextBytes(image);
        File file = folder.newFile();
        Files.write(file.toPath(), image);
        sdk.getFotaControl().startDataTransfer(new FotaSettings(FotaSettings.FotaTypeEnum.Typical, FotaSettings.FotaTargetEnum.Single, file.getPath(), null),
                new LorvevelFOTAControl.LorvevelFOTAStatusListener() {
                    public void onFotaProgressChanged(int p) { }
                    public void onFotaStatusChanged(FotaStatus status) { results.add(status); }
                });
        assertEquals(FotaStatus.STATUS_STARTED, await());
        // The headset sends a cancel frame while the transfer runs, right after STARTED was seen.
        headset.push(SimulatedHeadset.frame((byte) 0x5A, 0x1C03, new byte[]{0, 0, 1}));
        assertEquals(FotaStatus.FOTA_UPDATING_FAIL, await());
        // The condition must stay false for 2 s: no second status, such as a repeated failure, may
        // follow the first.
        assertFalse(SimulatedHeadset.await(() -> !results.isEmpty(), 2000));
    }
}
