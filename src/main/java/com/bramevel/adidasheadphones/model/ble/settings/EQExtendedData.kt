/*
 * Holds an EQ preset selection, a tab type and preset lists; every field except supportedPresets
 * can be reassigned.
 */
package com.bramevel.adidasheadphones.model.ble.settings

import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EqPresetSelection

data class EQExtendedData(
    var scheme: EqPresetSelection,
    var tabType: EQTabType,
    var presets: List<EqPresetType>,
    val supportedPresets: List<EqPresetType>,
)
