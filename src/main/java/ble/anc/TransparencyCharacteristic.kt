/*
 * Transparency (ambient sound) level: one unsigned byte; an empty value reads as 0.
 */
package ble.anc

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

class TransparencyCharacteristic(gattHandler: GattHandler) :
    SampledCharacteristic<Int>(BLECharacteristic.ANC_TRANSPARENCY_VALUE, gattHandler) {

    /**
     * The 0xFF mask keeps levels above 127 positive; the byte 0xFF reads as 255, not -1.
     */
    override fun parseValue(data: ByteArray): Int = data.firstOrNull()?.let { it.toInt() and 0xFF } ?: 0

    /**
     * Only the low eight bits of the level go out, as one byte; 255 becomes 0xFF.
     */
    override fun encodeValue(data: Int): ByteArray = byteArrayOf(data.toByte())
}
