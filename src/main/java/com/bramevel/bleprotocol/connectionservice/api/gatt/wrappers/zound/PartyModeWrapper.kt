/*
 * Maps the party mode characteristic's first byte to a PartyModeValue and back. The byte is read
 * unsigned, and any number without a matching state is logged and treated as STOP; an empty
 * payload reads as STOP too. Writes send the state's number as one byte.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic
import timber.log.Timber

class PartyModeWrapper(gattHandler: GattHandler) :
    SampledCharacteristic<PartyModeValue>(BLECharacteristic.PARTY_MODE, gattHandler) {

    override fun parseValue(data: ByteArray): PartyModeValue {
        val decodedInt = data.firstOrNull()?.let { it.toInt() and 0xFF } ?: -1
        return PartyModeValue.fromValue(decodedInt) ?: PartyModeValue.STOP.also {
            Timber.i("Received unexpected value: $decodedInt, fallback to $it(${it.value})")
        }
    }

    override fun encodeValue(data: PartyModeValue): ByteArray =
        ByteArray(1) { data.toByte() }
}
