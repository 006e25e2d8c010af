/*
 * Converts action-button events to and from a three-byte layout on the ACTION_BUTTON_EVENT
 * characteristic. The order is button number, then gesture type, then action id, and reading and
 * writing use the same order.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils.ActionId
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils.GestureType

class ActionButtonEventCodec(gattHandler: GattHandler) :
  SampledCharacteristic<ABEvent>(BLECharacteristic.ACTION_BUTTON_EVENT, gattHandler) {
  /**
   * Byte 0 is sign-extended, so 0xFF gives button -1. Bytes 1 and 2 are read unsigned and mapped
   * through ABUtils. An empty payload yields button 0, a single press and no action.
   */
  override fun parseValue(data: ByteArray): ABEvent =
    if (data.isNotEmpty()) {
      ABEvent(
        data[0].toInt(),
        ABUtils.toGestureType(data[1]),
        ABUtils.toActionId(data[2])
      )
    } else {
      ABEvent(0, GestureType.SINGLE_PRESS, ActionId.NO_ACTION)
    }

  override fun encodeValue(data: ABEvent): ByteArray =
    byteArrayOf(
      data.buttonId.toByte(),
      data.actionType.toByte(),
      data.actionId.toByte()
    )
}
