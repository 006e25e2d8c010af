/*
 * Hands GattPhysicalLink's events to the callbacks registered under an id. A connectable event is
 * passed on only for the target address when one is set. Callbacks are copied before each
 * dispatch, so a callback may register or remove others while it runs.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

class GattEventDispatcher {
    /**
     * Keyed by id, so addCallback with an id already present replaces the earlier callback rather
     * than adding a second; clearCallbacks drops all at once.
     */
    private final ConcurrentHashMap<String, GattCallback> callbacks = new ConcurrentHashMap<>();
    /**
     * Volatile so an address set on one thread is seen by a notifyConnectable running on another;
     * null lets connectable events for every address through.
     */
    private volatile String targetAddress;

    void addCallback(String id, GattCallback callback) {
        callbacks.put(id, callback);
    }

    void clearCallbacks() {
        callbacks.clear();
    }

    void setTargetAddress(String address) {
        this.targetAddress = address;
    }

    /**
     * Copying before each loop keeps the set of recipients fixed for one event even if a callback
     * changes the map while running; order follows the map's iteration.
     */
    private List<GattCallback> snapshot() {
        return new ArrayList<>(callbacks.values());
    }

    void notifyConnected(BluetoothGatt gatt) {
        for (GattCallback c : snapshot()) c.onGattConnected(gatt);
    }

    void notifyDisconnected(BluetoothGatt gatt) {
        for (GattCallback c : snapshot()) c.onGattDisconnected(gatt);
    }

    void notifyServicesDiscovered(BluetoothGatt gatt, int status) {
        for (GattCallback c : snapshot()) c.onGattServicesDiscovered(gatt, status);
    }

    void notifyTxRxInitialized(BluetoothGatt gatt) {
        for (GattCallback c : snapshot()) c.onGattTxRxInitialized(gatt);
    }

    void notifyCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        for (GattCallback c : snapshot()) c.onGattCharacteristicChanged(gatt, characteristic);
    }

    void notifyMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        for (GattCallback c : snapshot()) c.onGattMtuChanged(gatt, mtu, status);
    }

    void notifyNotificationSet(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled, int status) {
        for (GattCallback c : snapshot()) c.onGattNotificationSet(gatt, characteristic, enabled, status);
    }

    /** No callback takes RSSI readings. */
    void notifyRemoteRssiRead(BluetoothGatt gatt, int rssi, int status) {
    }

    void notifyError(BluetoothGatt gatt, String module, int error) {
        for (GattCallback c : snapshot()) c.onGattFailed(gatt, module, error);
    }

    /**
     * A failed task is reported to callbacks as onGattTaskTimeout, with value passed on as its
     * commandId.
     */
    void notifyTaskFailed(BluetoothGatt gatt, String module, int value) {
        for (GattCallback c : snapshot()) c.onGattTaskTimeout(gatt, module, value);
    }

    /**
     * The start of a scan is what callbacks see as waiting for the device to become ready.
     */
    void notifyScanStarted() {
        for (GattCallback c : snapshot()) c.onGattWaitingReady();
    }

    void notifyConnectable(String address) {
        // The match ignores case, so lower and upper case spellings of the same address both pass;
        // with a target set, an event for another address, or a null address, reaches no callback.
        if (targetAddress != null && !targetAddress.equalsIgnoreCase(address)) return;
        for (GattCallback c : snapshot()) c.onGattReadyToReconnect(address);
    }
}
