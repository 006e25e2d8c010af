/*
 * Carries the AUTO_POWER_OFF setting as one byte held in a UShort; an empty payload reads as 0.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

class AutoPowerOffCodec(gattHandler: GattHandler) :
  SampledCharacteristic<UShort>(BLECharacteristic.AUTO_POWER_OFF, gattHandler) {
  override fun parseValue(data: ByteArray): UShort =
    if (data.isNotEmpty()) {
      // Read unsigned, so 0xFF reads as 255. Encoding keeps only the low 8 bits, so 300 is
      // written as 44.
      (data[0].toInt() and 0xFF).toUShort()
    } else {
      0u
    }

  override fun encodeValue(data: UShort): ByteArray =
    byteArrayOf(data.toByte())
}
