/*
 * Reads and writes the custom equalizer preset through EqConfigCodec, always writing the five-byte
 * form. A value that fails validation decodes to an EQConfig with every band zero.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import android.annotation.SuppressLint
import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

@SuppressLint("LongLogTag")
@ExperimentalUnsignedTypes
class CustomEqPresetWrapper(
    gattHandler: GattHandler
) : SampledCharacteristic<EQConfig>(
    bleCharacteristic = BLECharacteristic.EQUALIZER_SETTINGS_CUSTOM_PRESET,
    gattHandler = gattHandler
) {

    override fun parseValue(data: ByteArray): EQConfig = EqConfigCodec.byteArrayToEqConfig(data)
    /**
     * false selects the five-byte layout, never the eight-byte one.
     */
    override fun encodeValue(data: EQConfig): ByteArray = EqConfigCodec.eqConfigToByteArray(data, false)
}
