/*
 * Maps a touch-control flag and an earbuds action-button configuration to the index of the tab
 * that should be selected.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels

import com.bramevel.adidasheadphones.model.settings.actionbutton.ABDataType
import com.bramevel.adidasheadphones.model.settings.actionbutton.EarbudsABConfiguration

data class SelectedTab(
    var touchControl: Boolean,
    var config: EarbudsABConfiguration
) {

    /**
     * Without touch control the result is always INDEX_NO_TOUCH; with touch control, a config type
     * other than STANDARD or MINI falls back to INDEX_STANDARD.
     */
    val tabIndex: Int
        get() = when {
            touchControl && config.configType == ABDataType.STANDARD -> INDEX_STANDARD
            touchControl && config.configType == ABDataType.MINI -> INDEX_MINI
            !touchControl -> INDEX_NO_TOUCH
            else -> INDEX_STANDARD
        }

    companion object {
        const val INDEX_STANDARD = 0
        const val INDEX_MINI = 1
        const val INDEX_NO_TOUCH = 2
    }

}
