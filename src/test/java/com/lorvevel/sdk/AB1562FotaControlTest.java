/*
 * Runs the AB1562 FOTA control end to end. The SDK singleton connects over SPP to a simulated
 * headset named AB1562, and a Fota1562Peer attached to it plays the headset's FOTA side for one
 * bud or a TWS pair. Each test writes a seeded random image to a temp file, starts a transfer and
 * waits for statuses from a shared listener. One event list mixes connection statuses as Integers,
 * FotaStatus values and progress strings, so later checks filter by type. Teardown destroys the
 * SDK so the next test starts from a fresh init.
 */
package com.lorvevel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.model.FotaSingleParams;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.FotaStatus;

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
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** The AB1562 FOTA control as the app drives it, against the simulated headset's 1562 FOTA side. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class AB1562FotaControlTest {
    static final String ADDR = "00:11:22:33:44:62";
    final List<Object> events = new CopyOnWriteArrayList<>();
    final LorvevelSDK sdk = LorvevelSDK.getInstance();
    /**
     * 2 * 4096 + 700 is 8892 bytes: two full 4096-byte blocks plus a 700-byte partial one, so the
     * image does not end on a 4096 boundary.
     */
    final byte[] image = new byte[2 * 4096 + 700];
    Fota1562Peer peer;

    @After
    public void tearDown() {
        sdk.destroy();
        SimulatedHeadset.detachAll();
    }

    private LorvevelFOTAControl control() {
        return control(false);
    }

    private LorvevelFOTAControl control(boolean tws) {
        SimulatedHeadset headset = SimulatedHeadset.attach(ADDR);
        headset.chipName = "AB1562";
        // The peer is attached before sdk.init and connect, so the FOTA side is in place from the
        // first frame.
        peer = new Fota1562Peer(tws).attach(headset);
        sdk.init(RuntimeEnvironment.getApplication());
        Connector connector = sdk.getLorvevelConnector();
        connector.registerConnectionListener(new Connector.ConnectionListener() {
            public void onStatusChanged(int status) { events.add(status); }
            public void onMessage(LorvevelBaseMsg msg) { }
        });
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(ADDR);
        device.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP);
        connector.connect(device);
        assertTrue(SimulatedHeadset.await(() -> events.contains(Connector.STATUS_CONNECTED), 10000));
        return sdk.getFotaControl();
    }

    private FotaSettings settings() throws IOException {
        return settings(FotaSettings.FotaTargetEnum.Single);
    }

    private FotaSettings settings(FotaSettings.FotaTargetEnum target) throws IOException {
        // Seed 62 makes the image the same on every run. The same file serves as both the left and
        // the right path.
        new Random(62).nextBytes(image);
        File file = File.createTempFile("fota1562", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        return new FotaSettings(FotaSettings.FotaTypeEnum.Typical, target, file.getPath(), file.getPath());
    }

    private final LorvevelFOTAControl.LorvevelFOTAStatusListener listener = new LorvevelFOTAControl.LorvevelFOTAStatusListener() {
        public void onFotaProgressChanged(int progress) { events.add("progress " + progress); }
        public void onFotaStatusChanged(FotaStatus status) { events.add(status); }
    };

    @Test
    public void singleUpdateWritesTheImageAndAppliesIt() throws Exception {
        LorvevelFOTAControl control = control();
        assertTrue(control instanceof AB1562FotaControl);
        FotaInfo[] info = new FotaInfo[1];
        // requestDFUInfo hands its result back as a return value, so it runs on its own thread
        // while this one polls for up to 20 seconds.
        new Thread(() -> info[0] = control.requestDFUInfo(FotaSettings.FotaTargetEnum.Single)).start();
        assertTrue(SimulatedHeadset.await(() -> info[0] != null, 20000));
        assertEquals("1.0.0", info[0].getFwVersion());

        control.startDataTransfer(settings(), listener);
        assertTrue(events.toString(), SimulatedHeadset.await(() -> events.contains(FotaStatus.STATUS_REBOOT), 30000));
        assertTrue(events.contains("progress 100"));
        // The peer's firmware buffer is compared only over the image length, because copyOf trims
        // it to that size.
        assertArrayEquals(image, Arrays.copyOf(peer.agent.firmware, image.length));

        control.applyNewFirmware(30);
        assertTrue(events.toString(), SimulatedHeadset.await(() -> events.contains(FotaStatus.STATUS_SUCCEED), 30000));
    }

    @Test
    public void twsUpdateWritesAndAppliesTheImageOnAgentAndPartner() throws Exception {
        LorvevelFOTAControl control = control(true);
        control.startDataTransfer(settings(FotaSettings.FotaTargetEnum.Dual), listener);
        assertTrue(events.toString(), SimulatedHeadset.await(() -> events.contains(FotaStatus.STATUS_REBOOT), 30000));
        // One progress over the transfer and the TWS commit: it only rises, up to 100.
        int last = 0;
        for (Object event : events) {
            if (!(event instanceof String)) continue;
            // Progress lines are the only String events, so the text after the prefix parses as an
            // int.
            int progress = Integer.parseInt(((String) event).substring("progress ".length()));
            // Each value must be at least the previous one and at most 100, so 40 followed by 35
            // would fail.
            assertTrue(events.toString(), progress >= last && progress <= 100);
            last = progress;
        }
        assertEquals(100, last);
        assertArrayEquals(image, Arrays.copyOf(peer.agent.partition, image.length));
        assertArrayEquals(image, Arrays.copyOf(peer.partner.partition, image.length));

        control.applyNewFirmware(30);
        assertTrue(events.toString(), SimulatedHeadset.await(() -> events.contains(FotaStatus.STATUS_SUCCEED), 30000));
        // After apply, each side's firmware must equal the image in full, not just its first
        // image.length bytes.
        assertArrayEquals(image, peer.agent.firmware);
        assertArrayEquals(image, peer.partner.firmware);
    }

    @Test
    public void aFailedCommitIsReportedAsLowBattery() throws Exception {
        LorvevelFOTAControl control = control();
        // Arms the peer to fail with the values 0x1C02 and 0x15. The run must then report
        // BATTERY_LOW, and the peer must see the update stopped.
        peer.fail(0x1C02, 0x15);
        control.startDataTransfer(settings(), listener);

        assertTrue(events.toString(), SimulatedHeadset.await(() -> events.contains(FotaStatus.BATTERY_LOW), 30000));
        assertTrue(SimulatedHeadset.await(() -> peer.stopped, 5000));
    }

    @Test
    public void aFileSystemImageGoneBeforeItsFinalCheckFailsTheRun() throws Exception {
        AB1562FotaControl control = (AB1562FotaControl) control();
        // The control is cast so the test can set its statusListener field and call fotaManager
        // directly, starting a file-system restore run without startDataTransfer.
        control.statusListener = listener;
        File file = new File(settings().getLeftBinFilePath());
        FotaSingleParams params = new FotaSingleParams();
        params.action = FotaSingleActionEnum.RestoreNewFileSystem;
        assertTrue(control.fotaManager.startSingleFota(file.getPath(), params, AgentPartnerEnum.AGENT.getId()));
        // The image stream is opened when the run starts; the final compare opens the file again.
        assertTrue(file.delete());

        assertTrue(events.toString(), SimulatedHeadset.await(() -> events.contains(FotaStatus.FOTA_UPDATING_FAIL), 30000));
    }
}
