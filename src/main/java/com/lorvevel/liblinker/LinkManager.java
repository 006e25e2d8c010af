/*
 * Keeps one host per Bluetooth address string and routes connect, disconnect, listener, send and
 * release requests to it. A host is created on the first connect for an address and stays in the
 * map after disconnect, so a later connect reuses it; only releaseHost and releaseAll remove
 * entries. Connect and disconnect run under lock, sendData synchronizes on the hosts map, releaseAll
 * and releaseHost take both, and the other lookups take no lock. Connecting validates the address, lazily
 * obtains the system Bluetooth service, registers the caller's listeners, attaches the link param,
 * opens the bus and then marks the host connectable.
 */
package com.lorvevel.liblinker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.lorvevel.liblinker.constant.LinkTypeEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.GeneralHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.BrEdrLinkParam;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LinkManager {
    static final String TAG = "LorvevelLinker";

    private final Context context;
    /**
     * Keys are the exact address strings that passed checkBluetoothAddress in connectHost; every
     * other method looks up the caller's string unchanged, so a differently formatted address
     * finds no host.
     */
    private HashMap<String, AbstractHost> hosts;
    /**
     * Fetched again from the cached BluetoothManager on every connect rather than kept from the
     * first one.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private LorvevelLogger logger = LorvevelLogger.getInstance();
    /**
     * Monitor for connectHost, disconnect, releaseAll and releaseHost; it is a different object
     * from the hosts map that sendData, releaseAll and releaseHost also lock on.
     */
    private final Object lock = new Object();

    public LinkManager(Context context){
        logger.d(TAG, "variable = Ver:" + LinkerBuildConfig.VERSION_NAME);
        this.context = context;
        this.hosts = new HashMap<>();
    }

    /**
     * Connect to host.
     *
     * @param aParam model bean includes host information.
     * @param listeners a Map implementing host listener.
     * @return the host which is being connected, or null on failure.
     * */
    private GeneralHost connectHost(LinkParam aParam, HashMap<String, HostStateListener> listeners){
        logger.d(TAG, "function = connect(), variable = bdAddr: " + aParam.getAddress() + "; linkType: " + aParam.getLinkType());
        synchronized (lock) {
            String bdAddr = aParam.getAddress();
            // Android's check accepts only the upper-case, colon-separated form, so a lower-case
            // address is rejected here and null is returned.
            if(!BluetoothAdapter.checkBluetoothAddress(bdAddr)) {
                logger.e(TAG, "error = not a valid Bluetooth address: " + bdAddr);
                return null;
            }

            // The manager is looked up once and cached; on failure nothing is cached, and the next
            // connect tries again.
            if (bluetoothManager == null) {
                bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager == null) {
                    logger.e(TAG, "error = cannot obtain BluetoothManager.");
                    return null;
                }
            }
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                logger.e(TAG, "error = cannot obtain a BluetoothAdapter.");
                return null;
            }
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bdAddr);
            if(device == null) {
                logger.e(TAG, "error = device not found.");
                return null;
            }
            // An existing host for this address is reused unless it already reports connected, in
            // which case null is returned instead of that host, so callers cannot tell it apart
            // from a failure. A reused host keeps the physical link chosen when it was built, even
            // if aParam names another link type.
            AbstractHost host = hosts.get(bdAddr);
            if(host == null) {
                logger.d(TAG, "state = create a new host");
                host = new GeneralHost(this.context, aParam);
                hosts.put(bdAddr, host);
            }
            else if(host != null && host.isConnected()) {
                logger.d(TAG, "state = device is already connected: " + bdAddr);
                return null;
            }

            // add all listeners
            Iterator iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry)iterator.next();

                String key = (String) pair.getKey();
                HostStateListener value = (HostStateListener) pair.getValue();
                host.addStateListener(key, value);
            }

            // The param and its per-address logger are attached before openBus, so the connection
            // starts with this request's settings.
            host.attachLinkParam(aParam);
            host.openBus();
            // The openBus result is not examined, so the host is marked connectable and returned
            // whatever it reports.
            setConnectable(bdAddr, true);

            return (GeneralHost) host;
        }
    }

    /**
     * Assumes a host exists for the address; both callers ensure that first, since connectHost has
     * just stored one and disconnect checks containsKey.
     */
    private void setConnectable(String address, boolean connectable) {
        AbstractHost host = hosts.get(address);
        host.setConnectable(connectable);
    }

    /**
     * Add host state listener.
     *
     * @param address String type of Bluetooth address.
     * @param name String type of interested name.
     * @param listener host state listener.
     * @return true if the host's state listener is added, return false otherwise.
     * */
    public boolean addStateListener(String address, String name, HostStateListener listener) {
        // Works for any address that has a host, which exists from the first connect until
        // release, even while disconnected.
        AbstractHost host = hosts.get(address);
        if(host!=null) {
            return host.addStateListener(name, listener);
        }

        logger.e(TAG, "error = not a connected device: " + address);
        return false;
    }

    /**
     * Set type of transport.
     *
     * @param address String type of Bluetooth address.
     * @param type Type of host transport.
     * */
    public void setTransport(String address, AbstractTransport.Type type) {
        // Does nothing when no host exists. Otherwise the host builds a new transport object, and
        // the one it was using is dropped.
        AbstractHost host = hosts.get(address);
        if (host != null) {
            host.setTransport(type);
        }
    }

    /**
     * Connect GATT type of host.
     *
     * @param aParam a model of {@link GattLinkParam} includes host information.
     * @param listeners a Map implementing host listener.
     * @return the host which is being connected, or null on failure.
     * */
    public GeneralHost connectGatt(GattLinkParam aParam, HashMap<String, HostStateListener> listeners) {
        return connectHost(aParam, listeners);
    }

    /**
     * Connect BR/EDR type of host.
     *
     * @param aParam a model of {@link BrEdrLinkParam} includes host information.
     * @param listeners a Map implementing host listener.
     * @return the host which is being connected, or null on failure.
     * */
    public GeneralHost connectBrEdr(BrEdrLinkParam aParam, HashMap<String, HostStateListener> listeners) {
        return connectHost(aParam, listeners);
    }

    /**
     * Disconnect device.
     *
     * @param address String a Bluetooth address.
     * @return the result of closing the bus, or false if the device is unknown.
     * */
    public boolean disconnect(String address) {
        boolean ret = false;
        synchronized (lock) {
            if(!BluetoothAdapter.checkBluetoothAddress(address)) {
                logger.e(TAG, "error = not a valid Bluetooth address: " + address);
                return false;
            }


            // Only addresses with a host are closed; the entry stays in hosts, so a later connect
            // can reuse it.
            if(!hosts.containsKey(address)) {
                logger.e(TAG, "error = not a connected device: " + address);
                return false;
            }

            // Connectable is cleared before the bus is closed, and closeBus's result is returned
            // unchanged.
            setConnectable(address, false);
            ret = hosts.get(address).closeBus();
        }
        return ret;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Get host from hosts by specific address.
     *
     * @param address String a Bluetooth address.
     * @return the host model which stored in hosts.
     * */
    public AbstractHost getHost(String address) {
        return hosts.get(address);
    }

    /**
     * Get type of link.
     *
     * @param bdAddr String a Bluetooth address.
     * @return the link enum type of host.
     * */
    public LinkTypeEnum getLinkType(String bdAddr) {
        // UNKNOWN is returned only when no host exists; otherwise the type comes from the host's
        // current link param.
        LinkTypeEnum targetType = LinkTypeEnum.UNKNOWN;
        AbstractHost host = hosts.get(bdAddr);
        if(host!=null) {
            return host.getLinkParam().getLinkType();
        }
        return targetType;
    }

    /**
     * Init host state machine if host exists.
     *
     * @param bdAddr String of Bluetooth address.
     * @return true if host state machine is init, return false otherwise.
     * */
    public boolean initHost(String bdAddr) {
        boolean ret = false;
        if(!BluetoothAdapter.checkBluetoothAddress(bdAddr)) {
            logger.e(TAG, "error = not a valid Bluetooth address: " + bdAddr);
            return false;
        }

        // Starts the host's state-machine init without taking lock and without checking that the
        // host is connected.
        if(hosts.containsKey(bdAddr)) {
            return hosts.get(bdAddr).init();
        }

        logger.e(TAG, "error = not a connected device: " + bdAddr);
        return ret;
    }

    /**
     * Return whether if this host is connected.
     *
     * @param bdAddr Bluetooth address.
     * @return true if this host is connected, return false otherwise.
     * */
    public boolean isConnected(String bdAddr) {
        boolean ret = false;
        if(!BluetoothAdapter.checkBluetoothAddress(bdAddr)) {
            logger.e(TAG, "error = not a valid Bluetooth address: " + bdAddr);
            return false;
        }

        // An invalid or unknown address yields false, the same as a known host that is not
        // connected.
        if(hosts.containsKey(bdAddr)) {
            return hosts.get(bdAddr).isConnected();
        }

        logger.e(TAG, "error = not a connected device: " + bdAddr);
        return ret;
    }

    /**
     * Release all resource if possible.
     * */
    public void releaseAll() {
        logger.d(TAG, "function = releaseAllResource()");
        // Takes lock and then the hosts map, so it waits for a connect, disconnect or send that
        // is running.
        synchronized (lock) {
            synchronized (this.hosts) {
                for (AbstractHost host : hosts.values()) {
                    // Each host is torn down in its own try block, so an exception from one host is
                    // logged and the rest are still released.
                    try {
                        if (host == null) {
                            logger.d(TAG, "state = host is null");
                            continue;
                        }

                        // Listeners are cleared first, so the close that follows reaches none of them;
                        // the bus is closed only if connected, and then the host releases its own
                        // resources.
                        host.clearDataListeners();
                        host.clearStateListeners();
                        if (host.isConnected()) {
                            host.setConnectable(false);
                            host.closeBus();
                        }

                        host.release();

                    } catch (Exception e) {
                        logger.e(e);
                    }
                }

                // The map is emptied after the loop, including hosts whose teardown threw.
                hosts.clear();
            }
        }
    }

    /**
     * Release resource of host if possible.
     * @param bdAddr String of Bluetooth address.
     * */
    public void releaseHost(String bdAddr) {
        logger.d(TAG, "function = releaseResource(): " + bdAddr);

        // Same teardown and locking as releaseAll, for one host, but with no try block, so an
        // exception from the host propagates and leaves the entry in hosts.
        synchronized (lock) {
            synchronized (hosts) {
                AbstractHost host = hosts.get(bdAddr);
                if (host == null) {
                    logger.d(TAG, "state = host is null");
                    return;
                }

                host.clearDataListeners();
                host.clearStateListeners();
                if (host.isConnected()) {
                    host.setConnectable(false);
                    host.closeBus();
                }

                host.release();

                hosts.remove(bdAddr);
            }
        }
    }

    /**
     * Remove the host's state listener by specific Bluetooth address and name.
     *
     * @param address String a Bluetooth address.
     * @param name specific name.
     * @return true if this host remove host's state listener successfully, return false otherwise.
     */
    public boolean removeStateListener(String address, String name) {
        AbstractHost host = hosts.get(address);
        if(host != null) {
            return host.removeStateListener(name);
        }

        logger.e(TAG, "error = not a connected device: " + address);
        return false;
    }

    /**
     * Send data to a specific host.
     *
     * @param address String a Bluetooth address.
     * @param packet the data which want to be sent.
     * @return true if data is sent. */
    public boolean sendData(String address, byte[] packet) {
        // Synchronizing on hosts keeps a send from overlapping releaseAll; isConnected returns
        // false for an invalid or unknown address before getHost is used.
        synchronized (hosts) {
            if (!isConnected(address))
                return false;
            AbstractHost host = getHost(address);
            return host.sendData(packet);
        }
    }


}
