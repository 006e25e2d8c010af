/*
 * Encodes a new name for the RENAME characteristic as UTF-8 bytes, so a non-ASCII character takes
 * several bytes; there is no parse override here.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

class RenameCodec(gattHandler: GattHandler) :
  SampledCharacteristic<String>(BLECharacteristic.RENAME, gattHandler) {
  override fun encodeValue(data: String): ByteArray = data.encodeToByteArray()
}
