/*
 * Reads and writes the TOUCH_LOCK flag as one byte and logs both directions through Timber.a,
 * showing the read payload in hex.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

import timber.log.Timber

import util.ByteUtils

class TouchLockCodec(gattHandler: GattHandler) :
  SampledCharacteristic<Boolean>(BLECharacteristic.TOUCH_LOCK, gattHandler) {
  override fun parseValue(data: ByteArray): Boolean {
    Timber.d("Read Touch Lock setting: ${ByteUtils.toHex(data)}")
    // True only for a payload of exactly one byte equal to 1; [1, 0] or [2] read as false.
    return data.isNotEmpty() && data.size == 1 && data[0].toInt() == 1
  }

  override fun encodeValue(data: Boolean): ByteArray {
    Timber.d("Write Touch Lock setting: $data")
    return byteArrayOf((if (data) 1 else 0).toByte())
  }
}
