/*
 * ANC mode characteristic: one byte, 0 playback only, 1 noise cancelling, 2 transparency. An
 * empty or unknown value reads as PLAYBACK_ONLY.
 */
package ble.anc

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.anc.AncConfigData

class AncConfigCharacteristic(gattHandler: GattHandler) :
    SampledCharacteristic<AncConfigData>(BLECharacteristic.ANC_CONFIGURATION, gattHandler) {

    override fun parseValue(data: ByteArray): AncConfigData =
        data.firstOrNull()?.let { AncConfigData.fromValue(it.toInt() and 0xFF) } ?: AncConfigData.PLAYBACK_ONLY

    override fun encodeValue(data: AncConfigData): ByteArray = byteArrayOf(data.value.toByte())
}
