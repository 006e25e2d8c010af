/*
 * Maps the single-byte TONE_CONTROL value to a ToneControlValue and back. A missing or unknown first byte is
 * logged with Timber.a and replaced by a fixed default entry.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

import timber.log.Timber

class ToneControlCodec(gattHandler: GattHandler) :
  SampledCharacteristic<ToneControlValue>(BLECharacteristic.TONE_CONTROL, gattHandler) {
  override fun parseValue(data: ByteArray): ToneControlValue {
    // The unsigned read keeps 0x80 as 128 rather than -128 when it is passed to fromValue.
    val intValue = data.firstOrNull()?.toUByte()?.toInt() ?: -1
    return ToneControlValue.fromValue(intValue).let {
      if (it != null) {
        it
      } else {
        val fallback = ToneControlValue.MARSHALL
        Timber.d(
          "Received unexpected value: ${intValue}, fallback to $fallback(${fallback.value})"
        )
        fallback
      }
    }
  }

  /**
   * Writes exactly one byte, produced by the value's toByte.
   */
  override fun encodeValue(data: ToneControlValue): ByteArray =
    ByteArray(1) { data.toByte() }
}
