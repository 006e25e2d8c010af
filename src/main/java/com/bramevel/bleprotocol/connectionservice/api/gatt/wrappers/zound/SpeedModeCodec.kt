/*
 * Stores the SPEED_MODE switch as a single byte: 1 for on and 0 for off.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

class SpeedModeCodec(gattHandler: GattHandler) :
  SampledCharacteristic<Boolean>(BLECharacteristic.SPEED_MODE, gattHandler) {
  /**
   * Only a first byte of exactly 1 reads as true; 2, 0 or an empty payload read as false.
   */
  override fun parseValue(data: ByteArray): Boolean =
    data.isNotEmpty() && data[0].toInt() == 1

  override fun encodeValue(data: Boolean): ByteArray =
    byteArrayOf((if (data) 1 else 0).toByte())
}
