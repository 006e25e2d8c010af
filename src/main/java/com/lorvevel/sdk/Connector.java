/*
 * Manages the connection to one device through LinkManager and reports connection status to
 * registered ConnectionListeners. connect() opens a GATT or BR/EDR host. Host callbacks then drive
 * a fixed chain of reads: chip name, then NVDM version for some chips, then device type, each
 * started from the previous listener's onRead. STATUS_CONNECTED is sent only after the device type
 * is read, and any failed step sends STATUS_CONNECT_FAILED and disconnects. The listeners queue
 * doubles as the monitor for connect, disconnect and notification, so status changes and device
 * swaps do not interleave.
 */
package com.lorvevel.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lorvevel.liblinker.LinkManager;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.BrEdrLinkParam;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.ConnectionUUID;
import com.lorvevel.sdk.api.utils.DeviceType;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Connector {
    String TAG = "LorvevelConnector";
    LorvevelLogger logger = LorvevelLogger.getInstance();

    // Gatt or Rfcomm manager
    LinkManager linker;

    // Protocol: BLE, SPP or both of them.
    int protocolMask;

    // Connector must know the current device
    LorvevelDevice device;

    /**
     * Registered listeners; each one receives every status change. Duplicates are kept out by
     * registerConnectionListener.
     */
    ConcurrentLinkedQueue<ConnectionListener> listeners;
    /**
     * Single listener set by the connectWith*Listener methods. It is notified after the registered
     * ones and cleared by destroy.
     */
    ConnectionListener connectionListener;

    /**
     * onStatusChanged receives one of the STATUS_ constants below; nothing in this class calls
     * onMessage.
     */
    public interface ConnectionListener {
        void onStatusChanged(int status);
        void onMessage(LorvevelBaseMsg msg);
    }

    /**
     * The values are grouped by stage: 1000 and 1001 come before any connection, 101x cover
     * connecting, 102x cover disconnecting and 103x cover errors.
     */
    public static final int STATUS_NONE = 1000;

    public static final int STATUS_WAITING_CONNECTABLE = 1001;

    public static final int STATUS_CONNECTING = 1011;

    public static final int STATUS_CONNECTED = 1012;

    public static final int STATUS_DISCONNECTING = 1021;

    public static final int STATUS_DISCONNECTED = 1022;

    public static final int STATUS_ERROR = 1031;
    public static final int STATUS_CONNECT_FAILED = 1032;

    // For HostStateListener
    private HostStateListener hostListener = new HostStateListener() {

        // First step of the post-connect chain. It runs after onHostConnected has called
        // linker.initHost, and deviceListener receives the result.
        @Override
        public void onHostInitialized() {
            LorvevelSDK.getInstance().getCommonControl().getChipName(deviceListener);
        }

        // A host error is only reported; it neither disconnects nor changes reconnect state.
        @Override
        public void onHostError(int error) {
            logger.e(TAG, "function = onHostError: " + error);
            notifyConnectionStatus(STATUS_ERROR);
        }

        @Override
        public void onHostDisconnected() {
            // Listeners always hear DISCONNECTED before a reconnect attempt starts; a link that
            // drops before it ever came up (an absent device) is a failed connect.
            notifyConnectionStatus(LorvevelSDK.getInstance().connected ? Connector.STATUS_DISCONNECTED : Connector.STATUS_CONNECT_FAILED);
            LorvevelSDK.getInstance().connected = false;
            // With reconnect on, the same host is reopened and the SDK managers are kept.
            // Otherwise they are torn down by destroyMgr.
            if (reconnectEnabled) {
                AbstractHost host = linker.getHost(device.getTargetAddr());
                host.reopen();
            } else {
                LorvevelSDK.getInstance().destroyMgr();
            }
        }

        // The SDK managers and flow queue must exist before initHost, because host initialization
        // leads to onHostInitialized, which queues the first flow.
        @Override
        public void onHostConnected() {
            LorvevelSDK.getInstance().connected = true;
            LorvevelSDK.getInstance().initMgr();
            LorvevelSDK.getInstance().initFlowQueue();
            linker.initHost(device.getTargetAddr());
        }

        @Override
        public void onHostWaitingConnectable() {
            notifyConnectionStatus(Connector.STATUS_WAITING_CONNECTABLE);
        }
    };

    /**
     * Stores the TWS connection status read in LorvevelSDK.paired. A failed read leaves the previous
     * value in place.
     */
    LorvevelDeviceListener twsListener = new LorvevelDeviceListener() {
        @Override
        public void onChanged(LorvevelStatusCode statusCode, LorvevelBaseMsg msg) {

        }

        @Override
        public void onRead(LorvevelStatusCode statusCode, LorvevelBaseMsg msg) {
            if (statusCode == LorvevelStatusCode.STATUS_SUCCESS) {
                LorvevelSDK.getInstance().paired = (Boolean) msg.getMsgContent();
            }
        }
    };

    /**
     * Last step of the chain: saves the device type, marks the chip as initialized and only then
     * reports STATUS_CONNECTED.
     */
    LorvevelDeviceListener deviceTypeListener = new LorvevelDeviceListener() {
        @Override
        public void onChanged(LorvevelStatusCode statusCode, LorvevelBaseMsg msg) {

        }

        @Override
        public void onRead(LorvevelStatusCode statusCode, LorvevelBaseMsg msg) {
            if (statusCode == LorvevelStatusCode.STATUS_SUCCESS) {
                DeviceType type = (DeviceType) msg.getMsgContent();
                LorvevelSDK.getInstance().deviceType = type;
                logger.d(TAG, String.format("variable = ChipType = %s; DeviceType = %s", LorvevelSDK.getInstance().getChipType().getName(), LorvevelSDK.getInstance().getDeviceType().getName()));
                LorvevelSDK.getInstance().chipInitialized = true;
                notifyConnectionStatus(Connector.STATUS_CONNECTED);

                // The TWS status read is queued only when a device control exists; it does not
                // delay STATUS_CONNECTED.
                if (LorvevelSDK.getInstance().getDeviceControl() != null) {
                    LorvevelSDK.getInstance().getDeviceControl().getTwsConnectStatus(twsListener);
                }
            } else {
                notifyConnectionStatus(Connector.STATUS_CONNECT_FAILED);
                disconnect();
            }
        }
    };

    /**
     * Runs only for chips that deviceListener marked as needing the NVDM version. It may refine
     * chipType and then continues to the device type read.
     */
    LorvevelDeviceListener nvdmListener = new LorvevelDeviceListener() {
        @Override
        public void onChanged(LorvevelStatusCode statusCode, LorvevelBaseMsg msg) {

        }

        @Override
        public void onRead(LorvevelStatusCode statusCode, LorvevelBaseMsg msg) {
            if (statusCode == LorvevelStatusCode.STATUS_SUCCESS) {
                // The content was stored as a byte by CommonControlImpl, so the cast unboxes it.
                byte nvdmVersion = (byte) msg.getMsgContent();
                logger.d(TAG, String.format("variable = NvdmVersion: %s", nvdmVersion));

                // The comparison uses the signed byte, so only versions 2 to 127 switch AB1568,
                // AB1565_DUAL and AB1568_DUAL to their _V3 types. Other chip types are left as
                // they are.
                if (nvdmVersion > 1) {
                    if (LorvevelSDK.getInstance().chipType == ChipType.AB1568) {
                        LorvevelSDK.getInstance().chipType = ChipType.AB1568_V3;
                    } else if (LorvevelSDK.getInstance().chipType == ChipType.AB1565_DUAL) {
                        LorvevelSDK.getInstance().chipType = ChipType.AB1565_DUAL_V3;
                    } else if (LorvevelSDK.getInstance().chipType == ChipType.AB1568_DUAL) {
                        LorvevelSDK.getInstance().chipType = ChipType.AB1568_DUAL_V3;
                    }
                }

                LorvevelSDK.getInstance().getCommonControl().getDeviceType(deviceTypeListener);
            } else {
                notifyConnectionStatus(Connector.STATUS_CONNECT_FAILED);
                disconnect();
            }
        }
    };

    /**
     * Maps the chip name to a ChipType and picks the next read. Success moves to the NVDM or
     * device type read; failure ends the connection attempt.
     */
    LorvevelDeviceListener deviceListener = new LorvevelDeviceListener() {
        @Override
        public void onChanged(LorvevelStatusCode statusCode, LorvevelBaseMsg msg) {

        }

        @Override
        public void onRead(LorvevelStatusCode statusCode, LorvevelBaseMsg msg) {
            if (statusCode == LorvevelStatusCode.STATUS_SUCCESS) {
                String chipName = (String) msg.getMsgContent();
                // Upper-casing makes all the substring tests below case-insensitive.
                chipName = chipName.toUpperCase();
                boolean isNeedToGetNVDMVersion = false;
                logger.d(TAG, String.format("variable = ChipName = %s", chipName));
                // Order matters because the tests overlap. "AB1562E" must be tested before
                // "AB1562", which also matches it. The "_DUAL_CHIP" names must be tested before
                // the plain AB1565 and AB1568 tests. "AB158" and "MT283" must be tested before the
                // general "MT" prefix. For example, "ab1568_dual_chip" gives AB1568_DUAL and needs
                // the NVDM version, "MT2833" gives AB158x, and "MT2811" gives AB1568.
                if (chipName.contains("AB1562E")) {
                    LorvevelSDK.getInstance().chipType = ChipType.AB1562E;
                } else if (chipName.contains("AB1562")) {
                    isNeedToGetNVDMVersion = false;
                    LorvevelSDK.getInstance().chipType = ChipType.AB1562;
                } else if (chipName.contains("AB1565_DUAL_CHIP")) {
                    isNeedToGetNVDMVersion = true;
                    LorvevelSDK.getInstance().chipType = ChipType.AB1565_DUAL;
                } else if (chipName.contains("AB1568_DUAL_CHIP")) {
                    isNeedToGetNVDMVersion = true;
                    LorvevelSDK.getInstance().chipType = ChipType.AB1568_DUAL;
                } else if (chipName.startsWith("AB158") || chipName.startsWith("MT283")) {
                    isNeedToGetNVDMVersion = false;
                    if (chipName.contains("DUAL_CHIP")) {
                        LorvevelSDK.getInstance().chipType = ChipType.AB158x_DUAL;
                    } else {
                        LorvevelSDK.getInstance().chipType = ChipType.AB158x;
                    }
                } else if (chipName.contains("AB1565") || chipName.contains("AB1568") || chipName.startsWith("MT")) {
                    isNeedToGetNVDMVersion = true;
                    LorvevelSDK.getInstance().chipType = ChipType.AB1568;
                } else if (chipName.startsWith("AB157")) {
                    isNeedToGetNVDMVersion = false;
                    if (chipName.contains("DUAL_CHIP")) {
                        LorvevelSDK.getInstance().chipType = ChipType.AB157x_DUAL;
                    } else {
                        LorvevelSDK.getInstance().chipType = ChipType.AB157x;
                    }
                } else {
                    isNeedToGetNVDMVersion = false;
                    LorvevelSDK.getInstance().chipType = ChipType.AB155x;
                }

                // Both paths end in deviceTypeListener. The NVDM read adds one extra round trip,
                // and only AB1565_DUAL, AB1568_DUAL and AB1568 take it.
                if (isNeedToGetNVDMVersion) {
                    LorvevelSDK.getInstance().getCommonControl().getNvdmVersion(nvdmListener);
                } else {
                    LorvevelSDK.getInstance().getCommonControl().getDeviceType(deviceTypeListener);
                }
            } else {
                notifyConnectionStatus(Connector.STATUS_CONNECT_FAILED);
                disconnect();
            }
        }
    };

    /**
     * Read by onHostDisconnected to choose between reopening the host and destroying the SDK
     * managers.
     */
    boolean reconnectEnabled = false;
    public void setReconnectEnabled(boolean enabled) {
        reconnectEnabled = enabled;
    }

    public Connector(@NonNull Context context) {
        linker = new LinkManager(context);
        // Both bits are set, so supportsProtocol returns true for BLE and SPP with this
        // constructor.
        protocolMask = ConnectionProtocol.PROTOCOL_BLE.getValue() | ConnectionProtocol.PROTOCOL_SPP.getValue();
        listeners = new ConcurrentLinkedQueue<>();
    }

    /**
     * Runs under the listeners monitor, so a listener that calls connect or disconnect on this
     * thread re-enters the monitor without blocking.
     */
    private void notifyConnectionStatus(int status) {
        logger.d(TAG, "function = notifyConnectionStatus: " + status);
        synchronized (listeners) {
            for (ConnectionListener l : listeners) {
                l.onStatusChanged(status);
            }
            if (connectionListener != null) {
                connectionListener.onStatusChanged(status);
            }
        }
    }

    /**
     *
     * Initialize the device. This must be caller first to setup a connection to Lorvevel IoT device.
     *
     * @param newDevice The Lorvevel IoT device to be initialized.
     * must not be <code>null</code>.
     */
    public void connect(@NonNull LorvevelDevice newDevice) {
        logger.d(TAG, "function = connect(): " + newDevice.getTargetAddr());
        synchronized (listeners) {
            // CONNECTING is sent before the device is replaced, so listeners cannot see the new
            // device at that point.
            notifyConnectionStatus(STATUS_CONNECTING);
            this.device = newDevice;
            // The map holds only hostListener, under this class's TAG, so every host event comes
            // back through the callbacks above.
            HashMap<String, HostStateListener> hostStateListenerMap = new HashMap<>();
            hostStateListenerMap.put(TAG, hostListener);
            AbstractHost host = null;
            if (device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
                logger.d(TAG, "state = PROTOCOL_BLE");
                GattLinkParam gattParam = new GattLinkParam(device.getTargetAddr());
                host = linker.connectGatt(gattParam, hostStateListenerMap);
            } else {
                logger.d(TAG, "state = ROTOCOL_SPP");
                BrEdrLinkParam rfcommParam = new BrEdrLinkParam(device.getTargetAddr());
                host = linker.connectBrEdr(rfcommParam, hostStateListenerMap);
            }
            // Called on the host returned by the linker for either protocol.
            host.setConnectable(false);
        }
    }

    /**
     *
     * Initialize the device. This must be caller first to setup a connection to Lorvevel IoT device.
     *
     * @param newDevice The Lorvevel IoT device to be initialized.
     * must not be <code>null</code>.
     * @param listener Connection results will notify to this listener.
     * must not be <code>null</code>.
     */
    public void connectWithListener(@NonNull LorvevelDevice newDevice, @NonNull ConnectionListener listener) {
        logger.d(TAG, "function = connect(): " + newDevice.getTargetAddr());
        synchronized (listeners) {
            // Set before connect runs, so this listener also receives the STATUS_CONNECTING sent
            // at the start of connect.
            connectionListener = listener;
            connect(newDevice);
        }
    }

    /**
     *
     * Initialize the device. This must be caller first to setup a connection to Lorvevel IoT device.
     *
     * @param newDevice The Lorvevel IoT device to be initialized.
     * must not be <code>null</code>.
     * @param uuid Used UUIDs to connecto to your device.
     * must not be <code>null</code>.
     */
    public void connectWithUuid(@NonNull LorvevelDevice newDevice, @NonNull ConnectionUUID uuid) {
        logger.d(TAG, "function = connect(): " + newDevice.getTargetAddr());
        synchronized (listeners) {
            notifyConnectionStatus(STATUS_CONNECTING);
            this.device = newDevice;
            HashMap<String, HostStateListener> hostStateListenerMap = new HashMap<>();
            hostStateListenerMap.put(TAG, hostListener);
            AbstractHost host = null;
            // Same flow as connect, but the given UUIDs are passed to the link parameters instead
            // of the defaults.
            if (device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
                logger.d(TAG, "state = PROTOCOL_BLE");
                // Each missing UUID ends the call without opening a host. By then
                // STATUS_CONNECTING has already been sent and device already replaced.
                if (uuid.getBleServiceUUID() == null) {
                    logger.d(TAG, "error = BLE Service UUID is null");
                    return;
                }

                if (uuid.getBleTxUUID() == null) {
                    logger.d(TAG, "error = BLE Tx UUID is null");
                    return;
                }

                if (uuid.getBleRxUUID() == null) {
                    logger.d(TAG, "error = BLE Rx UUID is null");
                    return;
                }

                GattLinkParam gattParam = new GattLinkParam(device.getTargetAddr(), uuid.getBleServiceUUID(), uuid.getBleTxUUID(), uuid.getBleRxUUID());
                host = linker.connectGatt(gattParam, hostStateListenerMap);
            } else {
                logger.d(TAG, "state = PROTOCOL_SPP");
                if (uuid.getSppUUID() == null) {
                    logger.d(TAG, "error = SPP UUID is null");
                    return;
                }

                BrEdrLinkParam rfcommParam = new BrEdrLinkParam(device.getTargetAddr(), uuid.getSppUUID());
                host = linker.connectBrEdr(rfcommParam, hostStateListenerMap);
            }
            host.setConnectable(false);
        }
    }

    /**
     *
     * Initialize the device. This must be caller first to setup a connection to Lorvevel IoT device.
     *
     * @param newDevice The Lorvevel IoT device to be initialized.
     * must not be <code>null</code>.
     * @param uuid Used UUIDs to connecto to your device.
     * must not be <code>null</code>.
     * @param listener Connection results will notify to this listener.
     * must not be <code>null</code>.
     */
    public void connectWithUuidAndListener(@NonNull LorvevelDevice newDevice, @NonNull ConnectionUUID uuid, @NonNull ConnectionListener listener) {
        logger.d(TAG, "function = connect(): " + newDevice.getTargetAddr());
        synchronized (listeners) {
            // Set before connectWithUuid, so this listener also receives STATUS_CONNECTING, even
            // when a null UUID later ends the call.
            connectionListener = listener;
            connectWithUuid(newDevice, uuid);
        }
    }

    /**
     *
     * Release all resources. Clears the registered listeners and releases the link manager.
     */
    public void destroy() {
        logger.d(TAG, "function = destroy()");
        // Cleared before the registered list is emptied; releaseAll then drops every link the
        // manager holds.
        connectionListener = null;
        synchronized (listeners) {
            listeners.clear();
        }
        linker.releaseAll();
    }

    /**
     *
     * Disconnect Lorvevel IoT device. To connect to the device again, call {@link #connect(LorvevelDevice)}.
     *
     */
    public void disconnect() {
        logger.d(TAG, "function = disconnect()");
        synchronized (listeners) {
            // Before any connect call there is no device, so there is nothing to disconnect and no
            // status is sent.
            if (device == null) {
                logger.d(TAG, "state = mLorvevelDevice is null");
                return;
            }
            notifyConnectionStatus(STATUS_DISCONNECTING);
            // The link is closed by address; the DISCONNECTED status comes later through
            // onHostDisconnected.
            linker.disconnect(device.getTargetAddr());
        }
    }

    /**
     *
     * Get the mLinker. LinkManager takes care the communication
     * between handsets and Lorvevel IoT device.
     */
    public LinkManager getLinker() {
        return linker;
    }

    /**
     * Get the device.
     *
     * @return The device instance which used to communicate with Lorvevel IoT device.
     */
    public LorvevelDevice getDevice() {
        return device;
    }

    /**
     * Get SDK enabled protocol mask.
     *
     * @return The protocol mask.
     */
    public int getProtocolMask() {
        return protocolMask;
    }

    /**
     * whether support connection protocol.
     *
     * @return True: Support / False: Unsupported.
     */
    public boolean supportsProtocol(@NonNull ConnectionProtocol protocol) {
        // Bit test against the mask; for example, a mask holding only the BLE bit makes this
        // return false for SPP.
        if ((protocol.getValue() & protocolMask) != 0) {
            return true;
        }
        return false;
    }

    /**
     *
     * Register ConnectionStatusListener to notify connection status.
     *
     * @param listener user implementation of {@link ConnectionListener} interface.
     */
    public void registerConnectionListener(@NonNull ConnectionListener listener) {
        logger.d(TAG, "function = registerConnectionListener()");
        synchronized (listeners) {
            // The contains check keeps a listener from being added twice and notified twice for
            // one status change.
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    /**
     *
     * Unregister ConnectionListener.
     *
     * @param listener user implementation of {@link ConnectionListener} interface.
     */
    public void unregisterConnectionListener(@NonNull ConnectionListener listener) {
        logger.d(TAG, "function = unregisterConnectionListener()");
        synchronized (listeners) {
            // Removing a listener that was never registered does nothing.
            if (listeners.contains(listener))
                listeners.remove(listener);
        }
    }
}
