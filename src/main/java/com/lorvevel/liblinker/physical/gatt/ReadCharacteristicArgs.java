/*
 * Arguments of one queued GattTask of this kind.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * The characteristic a READ_CHARACTERISTIC task reads, set by createReadCharacteristicTask; no
 * read result is kept here.
 */
class ReadCharacteristicArgs {
    private final BluetoothGattCharacteristic characteristic;

    ReadCharacteristicArgs(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }
}
