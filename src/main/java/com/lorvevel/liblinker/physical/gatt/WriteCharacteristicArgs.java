/*
 * Arguments of one queued GattTask of this kind.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Target characteristic and bytes of a WRITE_CHARACTERISTIC task, filled by
 * GattTask.createWriteCharacteristicTask.
 */
class WriteCharacteristicArgs {
    private final BluetoothGattCharacteristic characteristic;
    private final byte[] data;

    WriteCharacteristicArgs(BluetoothGattCharacteristic characteristic, byte[] data) {
        this.characteristic = characteristic;
        // The reference is stored as given, so the caller's later changes to the array show here.
        this.data = data;
    }

    BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    byte[] getData() {
        return data;
    }
}
