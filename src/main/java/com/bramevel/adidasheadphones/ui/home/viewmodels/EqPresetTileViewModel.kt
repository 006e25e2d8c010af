/*
 * Shows the name of the EQ preset currently active on the connected device. On connection it
 * subscribes, on the main thread, to EQ config updates from the gatt wrapper of its own
 * BleConnectionController, then requests the current config; refresh repeats that request.
 * updateTileState matches each config received against the preset configs, and the name of the
 * matching preset becomes tileState. The subscription is disposed on disconnect and replaced on
 * the next connection.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

import android.app.Application
import connection.BleConnectionController
import com.bramevel.adidasheadphones.ui.settings.eq.viewmodels.EQViewModel
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EQConfig as EqConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * This is a view binding between EQPresetTile and ZoundGattWrapper. It uses LiveData for updating UI.
 *
 * The gatt wrapper's observeEqConfigUpdates() is used to observe the current EQ preset.
 * By requestEqConfig() the current EQ preset is requested.
 * The name of the current EQ preset is displayed. If it is undefined, then the custom preset's name is shown.
 */
class EqPresetTileViewModel(
    context: Application,
    private val featureId: Long,
) :
    TileViewModel(context, featureId) {
    private val application = context
    /**
     * This controller is separate from the base class's. When its service is null, every call made
     * through it is skipped.
     */
    private val connectionManager2 = BleConnectionController(application)
    /**
     * Set only when the service and wrapper exist; otherwise it stays null, and the safe call in
     * onDisconnected does nothing.
     */
    private var eqSubscription: Disposable? = null

    override fun onDisconnected() {
        eqSubscription?.dispose()
    }

    override fun onConnected() {
        subscribeToEqConfig()
    }

    /**
     * Request an update for the EQ preset
     */
    fun refresh() {
        // This only sends a request. The answer arrives through the subscription made in
        // subscribeToEqConfig, so calling it before a connection updates nothing.
        connectionManager2.getService()?.getGattWrapper()?.requestEqConfig()
    }

    private fun subscribeToEqConfig() {
        // Each connection overwrites this reference with a new subscription.
        eqSubscription =
            connectionManager2.getService()?.getGattWrapper()?.observeEqConfigUpdates()
                ?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
                    onEqConfigChanged(this, it)
                }
        // The config is requested after subscribing so the reply is observed.
        connectionManager2.getService()?.getGattWrapper()?.requestEqConfig()
    }

    private fun updateTileState(config: EqConfig) {
        // Each branch compares the received config with a preset's config by equality, top to
        // bottom, building each preset config only until one matches. Whichever branch is taken,
        // the tile is active.
        tileState.value = when (config) {
            EQViewModel.PresetType.FLAT.getEQConfig(
                application
            ) -> TileState(
                EQViewModel.PresetType.getDisplayName(
                    application, EQViewModel.PresetType.FLAT
                ), true
            )
            EQViewModel.PresetType.ROCK.getEQConfig(
                application
            ) -> TileState(
                EQViewModel.PresetType.getDisplayName(
                    application,
                    EQViewModel.PresetType.ROCK
                ), true
            )
            EQViewModel.PresetType.POP.getEQConfig(
                application
            ) -> TileState(
                EQViewModel.PresetType.getDisplayName(application, EQViewModel.PresetType.POP), true
            )
            EQViewModel.PresetType.HIP_HOP.getEQConfig(
                application
            ) -> TileState(
                EQViewModel.PresetType.getDisplayName(application, EQViewModel.PresetType.HIP_HOP), true
            )
            EQViewModel.PresetType.ELECTRONIC.getEQConfig(
                application
            ) -> TileState(
                EQViewModel.PresetType.getDisplayName(
                    application, EQViewModel.PresetType.ELECTRONIC
                ), true
            )
            EQViewModel.PresetType.VOCAL_BOOSTER.getEQConfig(
                application
            ) -> TileState(
                EQViewModel.PresetType.getDisplayName(
                    application,
                    EQViewModel.PresetType.VOCAL_BOOSTER
                ), true
            )
            // This branch and the else branch produce the same state, so any config equal to no
            // preset shows the CUSTOM_DEFAULT preset name.
            EQViewModel.PresetType.CUSTOM_DEFAULT.getEQConfig(
                application
            ) -> TileState(
                EQViewModel.PresetType.getDisplayName(
                    application,
                    EQViewModel.PresetType.CUSTOM_DEFAULT
                ), true
            )
            else -> TileState(
                EQViewModel.PresetType.getDisplayName(application, EQViewModel.PresetType.CUSTOM_DEFAULT),
                true
            )
        }
    }

    companion object {
        private fun onEqConfigChanged(
            viewModel: EqPresetTileViewModel,
            config: EqConfig
        ) {
            // The forwarder runs on the main thread, where setting tileState.value is allowed.
            viewModel.updateTileState(
                config
            )
        }
    }
}
