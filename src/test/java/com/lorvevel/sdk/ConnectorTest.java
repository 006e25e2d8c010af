/*
 * Exercises the SDK Connector against simulated headsets. A helper initializes the SDK singleton,
 * registers a listener that logs every status in order and connects to an address over SPP. The
 * headset's chip name, NVDM version and device type bytes decide the chip and device type the SDK
 * reports and whether setup completes. Teardown destroys the SDK and detaches every headset.
 */
package com.lorvevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;

import host.ble.ShadowHeadsetDevice;
import headset.SimulatedHeadset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class ConnectorTest {
    static final String ADDR = "00:11:22:33:44:55";
    final List<Integer> statuses = new CopyOnWriteArrayList<>();
    final LorvevelSDK sdk = LorvevelSDK.getInstance();

    @After
    public void tearDown() {
        sdk.destroy();
        SimulatedHeadset.detachAll();
    }

    /**
     * The listener is registered before connect, so the first CONNECTING status is caught too.
     */
    private Connector connect(String address) {
        sdk.init(RuntimeEnvironment.getApplication());
        Connector connector = sdk.getLorvevelConnector();
        connector.registerConnectionListener(new Connector.ConnectionListener() {
            public void onStatusChanged(int status) { statuses.add(status); }
            public void onMessage(LorvevelBaseMsg msg) { }
        });
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(address);
        device.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP);
        connector.connect(device);
        return connector;
    }

    @Test
    public void connectsOverSppReadsTheChipAndDisconnects() {
        SimulatedHeadset headset = SimulatedHeadset.attach(ADDR);
        headset.chipName = "AB1568_DUAL_CHIP";
        headset.nvdmVersion = 2;
        headset.deviceType = new byte[]{1, 0};
        Connector connector = connect(ADDR);
        assertTrue(SimulatedHeadset.await(() -> statuses.contains(Connector.STATUS_CONNECTED), 10000));
        // CONNECTING must be the first status logged.
        assertEquals(Connector.STATUS_CONNECTING, (int) statuses.get(0));
        // AB1568_DUAL_CHIP with NVDM version 2 maps to AB1568_DUAL_V3, and device type bytes {1,
        // 0} map to EARBUDS.
        assertEquals(ChipType.AB1568_DUAL_V3, sdk.getChipType());
        assertEquals(DeviceType.EARBUDS, sdk.getDeviceType());

        connector.disconnect();
        assertTrue(SimulatedHeadset.await(() -> statuses.contains(Connector.STATUS_DISCONNECTED), 10000));
        // DISCONNECTING must be logged ahead of DISCONNECTED.
        assertTrue(statuses.indexOf(Connector.STATUS_DISCONNECTING) < statuses.indexOf(Connector.STATUS_DISCONNECTED));
    }

    @Test
    public void chipNamePicksTheChipTypeAndFailedSetupReadFailsTheConnect() {
        SimulatedHeadset headset = SimulatedHeadset.attach(ADDR);
        headset.chipName = "MT2833";
        // An empty device type reply fails the setup read, so the connect ends in CONNECT_FAILED
        // even though the chip name MT2833 has already set the type to AB158x.
        headset.deviceType = new byte[0];
        connect(ADDR);
        assertTrue(SimulatedHeadset.await(() -> statuses.contains(Connector.STATUS_CONNECT_FAILED), 10000));
        assertEquals(ChipType.AB158x, sdk.getChipType());
        assertFalse(statuses.contains(Connector.STATUS_CONNECTED));
    }

    @Test
    public void absentDeviceFailsTheConnect() {
        // Only another address is attached, so nothing answers at ADDR and the connect fails
        // without ever reaching CONNECTED.
        SimulatedHeadset.attach("00:11:22:33:44:66");
        connect(ADDR);
        assertTrue(SimulatedHeadset.await(() -> statuses.contains(Connector.STATUS_CONNECT_FAILED), 10000));
        assertFalse(statuses.contains(Connector.STATUS_CONNECTED));
    }
}
