/*
 * Base for a GATT service that owns several SampledCharacteristic wrappers. Incoming notifications
 * and indications are forwarded to the wrapper whose resolved UUID matches the characteristic's
 * UUID. Events for unknown UUIDs are only logged.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers

import android.bluetooth.BluetoothGattCharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import timber.log.Timber
import java.util.UUID

abstract class ServiceWrapper(private val serviceUuid: UUID?, protected val gattHandler: GattHandler) :
    GattHandler.GattCharacteristicListener {

    /**
     * This is called on every incoming event. An override that builds a new map each time rebuilds
     * that map per event.
     */
    open fun getCharacteristicWrappers(): Map<UUID?, SampledCharacteristic<*>> = emptyMap()

    override fun onIndicationReceived(characteristic: BluetoothGattCharacteristic) {
        // If no wrapper is found, the log shows null and the event is dropped.
        val wrapper = getCharacteristicWrappers()[characteristic.uuid]
        Timber.d("onCharacteristicRead: wrapper for ${characteristic.uuid}: ${wrapper?.javaClass?.simpleName}")
        wrapper?.onIndicationReceived(characteristic)
    }

    /**
     * Keys each wrapper by its resolved uuid. With duplicate UUIDs the last wrapper wins, and
     * wrappers with a null uuid all share the key null.
     */
    protected fun mapByUuid(
        vararg wrappers: SampledCharacteristic<*>
    ): Map<UUID?, SampledCharacteristic<*>> {
        return wrappers.associateBy { it.uuid }
    }

    /**
     * Matches on the characteristic's parent service UUID, not on its own UUID.
     */
    fun belongsToService(characteristic: BluetoothGattCharacteristic) : Boolean {
        return serviceUuid == characteristic.service.uuid
    }

    override fun onNotificationReceived(characteristic: BluetoothGattCharacteristic) {
        val wrapper = getCharacteristicWrappers()[characteristic.uuid]
        Timber.d("onCharacteristicChanged: wrapper for ${characteristic.uuid}: ${wrapper?.javaClass?.simpleName}")
        wrapper?.onNotificationReceived(characteristic)
    }
}
