/*
 * Describes one GATT operation as an integer type code plus its target characteristic or
 * descriptor and an optional payload. The companion factories fix the codes, those of GattHandler's queue: 0 subscribe, 1 read,
 * 2 write, 3 write command, 4 descriptor read and 5 descriptor write. Equality, hashing and the
 * conflict and write checks compare UUIDs, payload content and type, not object identity, so
 * requests built from different characteristic objects with the same UUID compare alike.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import util.ByteUtils

/**
 * Represents a BLE request with its associated data.
 * Handles both characteristic and descriptor operations.
 *
 * @property type The type of BLE operation
 * @property characteristic The associated characteristic
 * @property descriptor The associated descriptor
 * @property data Optional data payload
 * @property unique Marks the request as unique
 * @property attempts Attempt counter
 */
class GattRequest(
    val type: Int,
    val characteristic: BluetoothGattCharacteristic? = null,
    val descriptor: BluetoothGattDescriptor? = null,
    val data: ByteArray? = null,
    val unique: Boolean = false
) {
    companion object {
        fun read(characteristic: BluetoothGattCharacteristic, unique: Boolean = false) = GattRequest(
            type = 1,
            characteristic = characteristic,
            unique = unique
        )

        fun subscribe(characteristic: BluetoothGattCharacteristic, unique: Boolean) = GattRequest(
            type = 0,
            characteristic = characteristic,
            unique = unique
        )

        /**
         * apply sets writeType on the caller's characteristic object itself, so the change stays
         * on that object after this request is built.
         */
        fun writeCommand(characteristic: BluetoothGattCharacteristic, data: ByteArray) =
            GattRequest(
                type = 3,
                characteristic = characteristic.apply { writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE },
                data = data
            )

        fun write(characteristic: BluetoothGattCharacteristic, data: ByteArray, unique: Boolean = false) =
            GattRequest(
                type = 2,
                characteristic = characteristic,
                data = data,
                unique = unique
            )

        fun readDescriptor(descriptor: BluetoothGattDescriptor) = GattRequest(
            type = 4,
            descriptor = descriptor
        )

        fun writeDescriptor(descriptor: BluetoothGattDescriptor?, data: ByteArray) = GattRequest(
            type = 5,
            descriptor = descriptor,
            data = data
        )
    }

    /**
     * Mutable counter that starts at 0; it is left out of equals and hashCode, so changing it
     * never changes how the request matches others.
     */
    var attempts = 0

    fun isSubscription() = type == 0 || type == 4

    /**
     * Only the other request's type is checked, so a read of characteristic X paired with a write
     * to X returns true.
     */
    fun isWriteTo(other: GattRequest) =
        other.characteristic?.uuid == characteristic?.uuid && other.descriptor?.uuid == descriptor?.uuid && other.isWrite()

    fun isWrite() =
        type == 2 || type == 3 || type == 5

    override fun toString() =
        "Characteristic: ${characteristic?.uuid}, descriptor: ${descriptor?.uuid}, ${ByteUtils.toHex(descriptor?.value)}, data = ${ByteUtils.toHex(data)}, type = $type, unique = $unique"

    override fun equals(other: Any?): Boolean {
        return when {
            other == null || other !is GattRequest -> false
            else -> type == other.type && characteristic?.uuid == other.characteristic?.uuid && descriptor?.uuid == other.descriptor?.uuid && data.contentEquals(other.data)
        }
    }

    /**
     * A null UUID or null data contributes 0, so a request with no target and no data hashes to
     * its type alone; for example, type 2 gives ((0*3+0)*5+0)*7+2 = 2.
     */
    override fun hashCode(): Int {
        return ((characteristic?.uuid.hashCode() * 3 + descriptor?.uuid.hashCode()) * 5 +
            (data?.contentHashCode() ?: 0)) * 7 + type
    }

    /**
     * True for the same type and target with different payload bytes, such as two writes to one
     * characteristic carrying different values; identical bytes make the requests equal instead.
     */
    fun conflictsWith(other: GattRequest) =
        type == other.type && characteristic?.uuid == other.characteristic?.uuid && descriptor?.uuid == other.descriptor?.uuid && !data.contentEquals(other.data)
}
