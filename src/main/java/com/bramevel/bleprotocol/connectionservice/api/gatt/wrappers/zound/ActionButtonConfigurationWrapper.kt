/*
 * Binds the action button configuration characteristic to ActionButtonCodec, so reads decode raw
 * bytes into an ABConfig and writes encode an ABConfig back to bytes. All format rules live in the
 * codec.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

class ActionButtonConfigurationWrapper(gattHandler: GattHandler) :
    SampledCharacteristic<ABConfig>(
        BLECharacteristic.ACTION_BUTTON_CONFIGURATION,
        gattHandler
    ) {

    override fun parseValue(data: ByteArray) = ActionButtonCodec.decode(data)

    override fun encodeValue(data: ABConfig) = ActionButtonCodec.encode(data)
}
