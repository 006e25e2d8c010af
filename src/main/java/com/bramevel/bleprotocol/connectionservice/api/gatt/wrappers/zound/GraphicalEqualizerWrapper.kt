/*
 * Converts the graphical equalizer characteristic to and from EQConfig through EqConfigCodec, with
 * an extended flag choosing the write encoding.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic
import timber.log.Timber

class GraphicalEqualizerWrapper(gattHandler: GattHandler) :
        SampledCharacteristic<EQConfig>(BLECharacteristic.GRAPHICAL_EQUALIZER, gattHandler) {

    /**
     * Stays set after extendedWrite, so every later encodeValue call uses it until it is changed
     * again.
     */
    var extended: Boolean = false

    override fun parseValue(data: ByteArray): EQConfig = EqConfigCodec.byteArrayToEqConfig(data)

    override fun encodeValue(data: EQConfig): ByteArray = EqConfigCodec.eqConfigToByteArray(data, this.extended)

    fun extendedWrite(data: EQConfig, extended: Boolean) {
        Timber.d("extendedWriteValue $data extend $extended")
        // Set before submitSample so any encoding triggered by that call reads the new flag.
        this.extended = extended
        setValue(data)
    }
}
