/*
 * One operation in GattConnection's queue. The type codes are the queue's: 0 enable notification,
 * 1 read, 2 write, 3 write without response, 4 descriptor read, 5 descriptor write.
 */
package request

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

class GattRequest private constructor(
    val type: Int,
    val characteristic: BluetoothGattCharacteristic? = null,
    val descriptor: BluetoothGattDescriptor? = null,
    val value: ByteArray? = null,
) {
    /** Raised each time the queue starts the request; the queue drops it after two. */
    var attempts = 0

    companion object {
        fun notification(characteristic: BluetoothGattCharacteristic) =
            GattRequest(0, characteristic = characteristic)

        fun read(characteristic: BluetoothGattCharacteristic) =
            GattRequest(1, characteristic = characteristic)

        fun write(characteristic: BluetoothGattCharacteristic, value: ByteArray) =
            GattRequest(2, characteristic = characteristic, value = value)

        fun writeWithoutResponse(characteristic: BluetoothGattCharacteristic, value: ByteArray) =
            GattRequest(3, characteristic = characteristic, value = value)

        fun descriptorWrite(descriptor: BluetoothGattDescriptor?, value: ByteArray) =
            GattRequest(5, descriptor = descriptor, value = value)
    }
}
