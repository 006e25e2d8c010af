/*
 * Events of a GATT link, delivered by GattEventDispatcher to each registered callback.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Each method runs from a GattEventDispatcher loop over a copy of the registered callbacks, so
 * every callback registered at that moment hears the event.
 */
public interface GattCallback {
    void onGattWriteComplete(BluetoothGatt gatt, int status, int commandId);

    void onGattCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onGattConnected(BluetoothGatt gatt);

    /**
     * Reached through notifyTaskFailed, whose value argument arrives here as commandId.
     */
    void onGattTaskTimeout(BluetoothGatt gatt, String module, int commandId);

    void onGattTxRxInitialized(BluetoothGatt gatt);

    void onGattDisconnected(BluetoothGatt gatt);

    void onGattServicesDiscovered(BluetoothGatt gatt, int status);

    void onGattMtuChanged(BluetoothGatt gatt, int mtu, int status);

    void onGattNotificationSet(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean isNotify, int status);

    void onGattFailed(BluetoothGatt gatt, String module, int error);

    /**
     * Called only for the dispatcher's target address when one is set, or for any address when
     * none is.
     */
    void onGattReadyToReconnect(String address);

    /**
     * Called when the LE scan for the device starts, through notifyScanStarted.
     */
    void onGattWaitingReady();
}
