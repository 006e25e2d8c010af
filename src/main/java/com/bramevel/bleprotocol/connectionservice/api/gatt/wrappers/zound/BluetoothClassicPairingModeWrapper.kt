/*
 * Exposes the classic Bluetooth pairing mode characteristic as a Boolean. It is on only when the
 * first byte is exactly 1, and an empty payload counts as off. Written (as the earbuds' dual mode)
 * as one byte, 1 or 0.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

class BluetoothClassicPairingModeWrapper(gattHandler: GattHandler) :
    SampledCharacteristic<Boolean>(BLECharacteristic.BLUETOOTH_CLASSIC_PAIRING_MODE, gattHandler) {
    override fun parseValue(data: ByteArray) = data.isNotEmpty() && data[0].toInt() == 1

    override fun encodeValue(data: Boolean) = byteArrayOf(if (data) 1 else 0)
}
