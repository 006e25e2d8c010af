/*
 * Translates AUDIO_CONTROL bytes to AudioControlCommand values and back, using only the first
 * byte. An empty payload or an unknown code reads as PAUSE.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

class AudioControlCodec(gattHandler: GattHandler) :
  SampledCharacteristic<AudioControlCommand>(BLECharacteristic.AUDIO_CONTROL, gattHandler) {
  override fun parseValue(data: ByteArray): AudioControlCommand =
    if (data.isNotEmpty()) {
      AudioControlCommand.fromValue(data[0].toInt()) ?: AudioControlCommand.PAUSE
    } else {
      AudioControlCommand.PAUSE
    }

  override fun encodeValue(data: AudioControlCommand): ByteArray {
    // Runs on every encode before the byte is built, passing true for PLAY and PAUSE and false for
    // all other commands.
    uniqueWrite = (
      when (data) {
        AudioControlCommand.PLAY -> {
          true
        }

        AudioControlCommand.PAUSE -> {
          true
        }

        else -> false
      }
    )
    return byteArrayOf(data.value.toByte())
  }
}
