/*
 * Drives a home tile that, once the device connects, shows the label of the selected EQ preset as
 * its subtitle. Each connection launches a collector in viewModelScope, which ends when the view
 * model is cleared.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.model.ble.settings.EQSettingsController
import kotlinx.coroutines.launch

class EQSettingsHomeTileViewModel(private val context: Application, private val featureId: Long) :
    TileViewModel(context, featureId) {

    override fun onDisconnected() {
    }

    override fun onConnected() {
        handleEQTileSubscriptions()
    }

    /**
     * Monitors the EQ settings and shows the label of the selected preset on the tile.
     */
    private fun handleEQTileSubscriptions() {
        viewModelScope.launch {
            // tabType.intValue indexes presets, so it must be in bounds; each emitted
            // settings value replaces tileState wholesale.
            EQSettingsController(context).readEQSettings().collect { settings ->
                tileState.value = TileViewModel.TileState(
                    value = Sydalio.getStringForView(
                        context.resources,
                        settings.presets[settings.tabType.intValue].label
                    ),
                    isActive = true
                )
            }
        }
    }
}
