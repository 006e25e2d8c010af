/*
 * Byte-level sizes, markers and flags the equalizer wrapper uses to recognise and read settings
 * payloads.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

object EqProtocolConstants {
    const val STEP_COUNT: Int = 3
    const val PRESET_LENGTH: Int = 5
    const val PRESET_STEP_COUNT = 3
    const val SCHEME_NONE_BYTE: Byte = -1
    const val SCHEME_FLAT = 0
    const val FLAG_SET: Byte = 1
}
