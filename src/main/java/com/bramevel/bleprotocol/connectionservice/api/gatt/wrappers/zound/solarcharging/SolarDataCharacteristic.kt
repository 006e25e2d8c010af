/*
 * Binds the SOLAR_DATA characteristic to the sampled-characteristic base through the given
 * GattHandler, delegating raw bytes to SolarDataParser.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

/** Wraps the solar data characteristic and parses its value into [SolarData]. */
class SolarDataCharacteristic(gattHandler: GattHandler) :
    SampledCharacteristic<SolarData>(BLECharacteristic.SOLAR_DATA, gattHandler) {

    /**
     * The annotation is needed because the parser converts the raw shorts with toUShort.
     */
    @ExperimentalUnsignedTypes
    override fun parseValue(data: ByteArray) = SolarDataParser.parse(data)
}
