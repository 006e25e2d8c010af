/*
 * Shows what the earbuds' action buttons are set to as a single tile label. When the base class
 * reports a connection and the settings controller has feature two enabled, it subscribes to the
 * merged earbud configurations on the main thread and then asks for a refresh. Each configuration
 * received goes through the companion forwarder to updateTileState, which writes tileState. On
 * disconnect the subscriptions are cleared, and the next connection subscribes again.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

import android.app.Application
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.ble.settings.EarbudSettingsController
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionType
import com.bramevel.adidasheadphones.model.settings.actionbutton.EarbudsABConfiguration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * ActionButtonTileViewModel manages the tile that shows the current settings of the action button.
 */
class ActionButtonTileViewModel(context: Application, featureId: Long) :
    TileViewModel(context, featureId) {

    /**
     * This is cleared rather than disposed, so it keeps accepting new subscriptions after each
     * reconnect.
     */
    private val disposables = CompositeDisposable()

    private val application = context
    private val settings = EarbudSettingsController(context)

    /**
     * onDisconnected is overriden from [TileViewModel] when device disconnected.  This will
     * call the disposables to clear all subscriptions as a result of disconnection.
     */
    override fun onDisconnected() {
        disposables.clear()
    }

    /**
     * onConnected is overriden from [TileViewModel] when device connected. When this is called
     * and the feature two of the device enabled this will update the tile state according to
     * the recent changes of the action button settings.
     */
    override fun onConnected() {
        // With the feature off, nothing is subscribed or requested, so tileState keeps its
        // previous value or stays unset.
        if (!settings.isFeatureTwoEnabled()) {
            return
        }

        // If the controller returns null, nothing is subscribed, but the refresh below is still
        // requested.
        settings.observeMergedEarbudConfigs()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { onConfigUpdated(this, it) }
            ?.let { disposables.add(it) }

        // The refresh is requested after subscribing so the refreshed configuration reaches the
        // subscriber.
        refresh()
    }

    /**
     * refresh requests an update of the settings
     */
    fun refresh() {
        settings.refreshSettings()
    }

    private fun updateTileState(config: EarbudsABConfiguration) {
        // Slot 3 of each earbud's action list decides the label. A list shorter than four throws,
        // and an element that is not ABActionType fails the cast.
        val right = config.rightConfig.actions[3] as ABActionType
        val left = config.leftConfig.actions[3] as ABActionType

        // Examples: if both are NONE, the tile shows the not-set label and is inactive; if both
        // hold the same other action, it shows that action's label from the left config; if left
        // is NONE and right is anything else, it shows the custom label.
        tileState.value =
            if (right == ABActionType.NONE && left == ABActionType.NONE) {
                val label =
                    Sydalio.getStringForView(
                        application.resources,
                        R.string.home_tile_action_button_not_set_uc
                    )
                TileState(label, false)
            } else if (right == left) {
                val label =
                    Sydalio.getStringForView(
                        application.resources,
                        config.leftConfig.getLongPressLabelRes()
                    )
                TileState(label, true)
            } else {
                val label =
                    Sydalio.getStringForView(
                        application.resources,
                        R.string.home_tile_action_button_custom_uc
                    )
                TileState(label, true)
            }
    }

    companion object {
        private fun onConfigUpdated(
            viewModel: ActionButtonTileViewModel,
            config: EarbudsABConfiguration
        ) {

            viewModel.updateTileState(config)
        }
    }
}
