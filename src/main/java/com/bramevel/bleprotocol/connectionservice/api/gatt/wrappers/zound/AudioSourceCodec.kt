/*
 * Maps the one-byte AUDIO_SOURCE value to an AudioSource and back. A missing or unrecognized first byte is
 * logged with Timber.a and read as BLUETOOTH_CLASSIC.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

import timber.log.Timber

class AudioSourceCodec(gattHandler: GattHandler) :
  SampledCharacteristic<AudioSource>(BLECharacteristic.AUDIO_SOURCE, gattHandler) {
  override fun parseValue(data: ByteArray): AudioSource {
    // Only byte 0 is used. It is read unsigned, so 0xFE becomes 254 before the lookup, and any
    // trailing bytes are ignored.
    val intValue = data.firstOrNull()?.toUByte()?.toInt() ?: -1
    return AudioSource.fromValue(intValue).let {
      if (it != null) {
        it
      } else {
        val fallback = AudioSource.BLUETOOTH_CLASSIC
        Timber.d(
          "Received unexpected value: ${intValue}, fallback to $fallback(${fallback.value})"
        )
        fallback
      }
    }
  }

  /**
   * Encoding always yields a single byte.
   */
  override fun encodeValue(data: AudioSource): ByteArray =
    ByteArray(1) { data.toByte() }
}
