/*
 * Arguments of one queued GattTask of this kind.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import java.util.UUID;

/**
 * Arguments for a WRITE_DESCRIPTOR task: the descriptor is named by its UUID under the given
 * characteristic rather than held as an object, together with the bytes to write to it.
 */
class WriteDescriptorArgs {
    private final BluetoothGattCharacteristic characteristic;
    private final UUID descriptorUuid;
    private final byte[] descriptorValue;

    WriteDescriptorArgs(BluetoothGattCharacteristic characteristic, UUID descriptorUuid, byte[] descriptorValue) {
        this.characteristic = characteristic;
        this.descriptorUuid = descriptorUuid;
        // The value array is kept by reference, not copied, so it reflects any later change the
        // caller makes to it.
        this.descriptorValue = descriptorValue;
    }

    BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    UUID getDescriptorUuid() {
        return descriptorUuid;
    }

    byte[] getDescriptorValue() {
        return descriptorValue;
    }
}
