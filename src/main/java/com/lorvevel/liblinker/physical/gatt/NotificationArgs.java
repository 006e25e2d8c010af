/*
 * Arguments of one queued GattTask of this kind.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Built by GattTask.createSetNotificationTask with the task's own client, the characteristic and
 * the flag it was given.
 */
class NotificationArgs {
    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic characteristic;
    private final boolean enabled;

    NotificationArgs(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.enabled = enabled;
    }

    BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    /**
     * The flag as passed to createSetNotificationTask, the same one
     * GattEventDispatcher.notifyNotificationSet reports as enabled.
     */
    boolean isEnabled() {
        return enabled;
    }
}
