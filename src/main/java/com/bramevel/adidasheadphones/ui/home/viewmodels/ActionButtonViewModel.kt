/*
 * Drives the action-button home tile from the action button configuration the device reports.
 * onConnected, only for one feature id, subscribes on the main thread to two config streams and
 * then asks the gatt wrapper to resubscribe. Each emitted ABConfig is classified into a TileState
 * and written to tileState. onDisconnected disposes both subscriptions, so a later onConnected
 * creates fresh ones.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

import android.app.Application
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.settings.actionbutton.toActionButtonConfig
import com.bramevel.adidasheadphones.model.settings.actionbutton.toActionIds
import com.bramevel.adidasheadphones.ui.utils.AppUtils
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABConfig
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils
import connection.BleConnectionController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * ViewModel in charge of the action button tile state.
 * This [TileViewModel] has two possible states which are:
 *  _Configured_ and _Not configured_.
 */
internal class ActionButtonViewModel
	(
	private val context: Application,
	private val featureId: Long,
) : TileViewModel(context, featureId)
{
	private val deviceManager = BleConnectionController(context)
	// Held so onDisconnected can dispose them; they stay null until subscribeToActionConfig runs,
	// or when the service or wrapper is missing.
	private var configDisposable: Disposable? = null
	private var statusDisposable: Disposable? = null

	override fun onDisconnected()
	{
		configDisposable?.dispose()
		statusDisposable?.dispose()
	}

	override fun onConnected()
	{
		// Only this feature id subscribes; any other id leaves the tile state untouched.
		if (featureId == 1048576L)
		{
			subscribeToActionConfig()
		}
	}

	fun resubscribeGattWrapper()
	{
		deviceManager.getService()?.getGattWrapper()?.resubscribe()
	}

	// Four NO_ACTION slots, which toActionButtonConfig turns into a config written to the device.
	private fun defaultActionIds() = Array(4) { i -> ABUtils.ActionId.NO_ACTION }

	private fun createDeviceState(): TileState?
	{
		// With no connected device this returns null, and updateTileState then stores null as the
		// tile state.
		val connectedDevice = deviceManager.getConnectedDevice() ?: return null
		val state: TileState =
			if (deviceManager.supportsFeature(connectedDevice, 2097152L))
			{
				TileState(
					context.resources.getString(R.string.home_tile_action_button_google_uc),
					true
				)
			}
			else
			{
				// Without the feature, an all-NO_ACTION config is written to the device before the
				// tile reports not set.
				deviceManager.getService()?.getGattWrapper()?.setA2Data(toActionButtonConfig(defaultActionIds()))
				TileState(
					context.resources.getString(R.string.home_tile_action_button_not_set_uc),
					false
				)
			}
		return state
	}

	private fun updateTileState(config: ABConfig)
	{
		// All GOOGLE_VA defers to the device check, all NO_ACTION means not set, and any mix or
		// other action counts as custom.
		val state: TileState? =
			if (AppUtils.allActionsMatch(config.toActionIds(), ABUtils.ActionId.GOOGLE_VA))
			{
				// tile state depends on device type - need to query that info here
				createDeviceState()
			}
			else if (AppUtils.allActionsMatch(config.toActionIds(), ABUtils.ActionId.NO_ACTION))
			{
				TileState(
					context.resources.getString(R.string.home_tile_action_button_not_set_uc),
					false
				)
			}
			else
			{
				TileState(
					context.resources.getString(R.string.home_tile_action_button_custom_uc),
					true
				)
			}

		tileState.value = state
	}

	private fun subscribeToActionConfig()
	{
		// Each ?. chain yields null when no service or wrapper exists, which leaves that
		// disposable null.
		configDisposable = deviceManager.getService()
			?.getGattWrapper()?.observeAbConfig()
			?.observeOn(AndroidSchedulers.mainThread())
			?.subscribe(::onConfigChange)
		statusDisposable = deviceManager.getService()
			?.getGattWrapper()?.observeAbConfigChanges()
			?.observeOn(AndroidSchedulers.mainThread())
			?.subscribe(::onConfigUpdate)
		deviceManager.getService()?.getGattWrapper()?.resubscribe()
	}

	private fun onConfigChange(config: ABConfig)
	{
		updateTileState(config)
	}

	private fun onConfigUpdate(config: ABConfig)
	{
		updateTileState(config)
	}
}
