package com.lorvevel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDK façade as the app joins it: connect over SPP, then the device, PEQ and FOTA controls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class LorvevelSDKTest {
    static final String ADDR = "00:11:22:33:44:55";
    final LorvevelSDK sdk = LorvevelSDK.getInstance();
    final List<Object> results = new CopyOnWriteArrayList<>();
    SimulatedHeadset headset;
    MmiHeadsetHandlers state;

    @Before
    public void connect() {
        headset = SimulatedHeadset.attach(ADDR);
        headset.chipName = "AB1552";
        state = new MmiHeadsetHandlers().install(headset);
        List<Integer> statuses = new CopyOnWriteArrayList<>();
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
    }

    @After
    public void tearDown() {
        sdk.destroy();
        SimulatedHeadset.detachAll();
    }

    private final LorvevelDeviceListener listener = new LorvevelDeviceListener() {
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) { results.add(code == LorvevelStatusCode.STATUS_SUCCESS ? msg.getMsgContent() : code); }
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) { results.add(code == LorvevelStatusCode.STATUS_SUCCESS ? msg.getMsgContent() : code); }
    };

    private Object await() {
        assertTrue(SimulatedHeadset.await(() -> !results.isEmpty(), 15000));
        return results.remove(0);
    }

    @Test
    public void readsBothBatteriesThroughTheDeviceControl() {
        sdk.getDeviceControl().getBatteryInfo(listener);
        LorvevelBatteryInfo info = (LorvevelBatteryInfo) await();
        assertEquals(80, info.getMasterLevel());
        assertEquals(60, info.getSlaveLevel());
    }

    @Test
    public void setsAnEqAndReadsItBackAsTheRunningOne() {
        LorvevelEQPayload payload = new LorvevelEQPayload();
        LorvevelEQPayload.EQIDParam band = new LorvevelEQPayload.EQIDParam();
        band.setBandType(2);
        band.setFrequency(440);
        band.setGainValue(-1.5f);
        band.setQValue(0.7f);
        payload.setIirParams(List.of(band));
        payload.setBandCount(1);
        payload.setAllSampleRates(new int[]{44100, 48000});
        sdk.getPEQControl().setEQSetting(101, payload, true, listener);
        assertEquals(101, await());
        sdk.getPEQControl().getRunningEQSetting(listener);
        @SuppressWarnings("unchecked") List<LorvevelEQSettings> running = (List<LorvevelEQSettings>) await();
        assertEquals(1, running.size());
        assertEquals(101, running.get(0).getCategoryId());
        assertEquals(-1.5f, running.get(0).getEqPayload().getIirParams().get(0).getGainValue(), 0f);
    }

    @Test
    public void updatesAn155xHeadsetFromAnImageFile() throws Exception {
        Fota155xPeer peer = new Fota155xPeer().attach(headset);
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
        assertEquals(FotaStatus.STATUS_STARTED, await());
        assertEquals(FotaStatus.STATUS_REBOOT, await());
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertArrayEquals(image, java.util.Arrays.copyOf(peer.partition[0], image.length));
        fota.applyNewFirmware(30);
        assertTrue(SimulatedHeadset.await(() -> peer.firmware[0].length > 0, 15000));
        assertArrayEquals(image, peer.firmware[0]);
    }
}
