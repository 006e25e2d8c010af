/*
 * Legend display state: hidden, unavailable, or a Legend carrying an array of legend row lists.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels

import com.bramevel.adidasheadphones.model.settings.actionbutton.ABLegendRow

sealed class LegendState {
    object Hidden : LegendState()
    object Unavailable : LegendState()
    class Legend(val legend: Array<List<ABLegendRow>>) : LegendState()
}
