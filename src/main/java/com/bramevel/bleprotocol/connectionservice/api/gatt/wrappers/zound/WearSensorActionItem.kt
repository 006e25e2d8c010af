/*
 * Wear sensor actions, each a distinct bit so several can be combined.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

enum class WearSensorActionItem(val mask:Int) {
    PLAY_PAUSE(0x01),
    MUTE_UNMUTE(0x02),
    TRANSFER_CALL(0x04),
}
