/*
 * Builds full UUIDs from short hex IDs by passing them on to GattHandler; bluetooth and vendor
 * each go through a private helper that picks the matching GattHandler call.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt

/**
 * Builds full GATT UUIDs from short IDs.
 */
object GattUuids {

    /**
     * Creates a Bluetooth SIG UUID from a short ID.
     */
    fun bluetooth(uuid: String) = GattUuids.run { toBluetoothUuid(uuid) }

    /**
     * Creates a vendor-specific UUID from a short ID.
     */
    fun vendor(uuid: String) = GattUuids.run { toVendorUuid(uuid) }


    private fun toBluetoothUuid(uuid: String) = GattHandler.standardUuid(uuid)

    private fun toVendorUuid(uuid: String) = GattHandler.zoundUuid(uuid)

}
