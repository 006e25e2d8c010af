/*
 * Declares revertRuntasticSettings, which ABViewModel implements by resetting matching gesture
 * slots to DO_NOTHING.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels

interface ActionButtonRevertable {
    fun revertRuntasticSettings()
}
