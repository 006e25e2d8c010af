/*
 * Parses the charging cable characteristic into a ChargingCableStatus, falling back to
 * NOT_CONNECTED for an empty payload and for codes it does not recognise.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic
import timber.log.Timber

class ChargingCableStatusWrapper(gattHandler: GattHandler) :
        SampledCharacteristic<ChargingCableStatus>(BLECharacteristic.CHARGING_CABLE_STATUS, gattHandler) {

    override fun parseValue(data: ByteArray): ChargingCableStatus {
        // Masks to 0..255 so a byte such as 0xFF becomes 255, not -1; only the first byte is read.
        val valueAsInt = data.firstOrNull()?.let { it.toInt() and 0xFF } ?: -1
        var parsed = ChargingCableStatus.fromValue(valueAsInt)
        if (parsed == null) {
            parsed = ChargingCableStatus.NOT_CONNECTED
            // Logs the raw code together with the fallback's own value.
            Timber.d("Received unexpected value: ${valueAsInt}, fallback to ${parsed}(${parsed.value})")
        }
        return parsed
    }
}
