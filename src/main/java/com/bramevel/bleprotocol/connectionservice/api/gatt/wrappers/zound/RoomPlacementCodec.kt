/*
 * Maps the one-byte ROOM_PLACEMENT value to a RoomPlacement and back. Reading uses only the first
 * byte. When that byte is missing or matches no entry, it logs through Timber.a and falls back to
 * CLOSE_EDGE_WALL.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

import timber.log.Timber

class RoomPlacementCodec(gattHandler: GattHandler) :
  SampledCharacteristic<RoomPlacement>(BLECharacteristic.ROOM_PLACEMENT, gattHandler) {
  override fun parseValue(data: ByteArray): RoomPlacement {
    // Read unsigned, so 0xC8 becomes 200 rather than -56 before the lookup.
    val intValue = data.firstOrNull()?.toUByte()?.toInt() ?: -1
    return RoomPlacement.fromValue(intValue).let {
      if (it != null) {
        it
      } else {
        val fallback = RoomPlacement.CLOSE_EDGE_WALL
        Timber.d(
          "Received unexpected value: ${intValue}, fallback to $fallback(${fallback.value})"
        )
        fallback
      }
    }
  }

  override fun encodeValue(data: RoomPlacement): ByteArray =
    ByteArray(1) { data.toByte() }
}
