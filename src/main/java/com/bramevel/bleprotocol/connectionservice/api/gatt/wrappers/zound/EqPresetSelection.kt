/*
 * Models a preset choice: two fixed ids, -1 and 0, or an arbitrary id paired with a hasCustomEq
 * flag.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

 sealed class EqPresetSelection(open val presetId: Int) {
     object PresetMinusOne : EqPresetSelection(-1)
     object PresetZero : EqPresetSelection(0)
     data class Scheme2(override val presetId: Int, val hasCustomEq: Boolean) : EqPresetSelection(presetId)
}
