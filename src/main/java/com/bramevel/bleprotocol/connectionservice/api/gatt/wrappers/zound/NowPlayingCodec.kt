/*
 * Reads the AUDIO_NOW_PLAYING characteristic by handing the raw bytes to SongInfo, whose
 * constructor does all the parsing; nothing is overridden for writing.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

class NowPlayingCodec(gattHandler: GattHandler) :
  SampledCharacteristic<SongInfo>(BLECharacteristic.AUDIO_NOW_PLAYING, gattHandler) {
  override fun parseValue(data: ByteArray): SongInfo = SongInfo(data)
}
