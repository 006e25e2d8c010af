/*
 * Delegates both directions of the UI_SOUNDS characteristic to UISoundsDataProcessor, so its
 * decode and encode define the whole byte layout.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

class UiSoundsCodec(gattHandler: GattHandler) :
  SampledCharacteristic<UISoundsData>(BLECharacteristic.UI_SOUNDS, gattHandler) {
  override fun parseValue(data: ByteArray): UISoundsData = UISoundsDataProcessor.decode(data)

  override fun encodeValue(data: UISoundsData): ByteArray = UISoundsDataProcessor.encode(data)
}
