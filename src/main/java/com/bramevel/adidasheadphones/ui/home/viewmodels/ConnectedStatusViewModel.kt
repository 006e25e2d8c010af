/*
 * Drives the connection-status home tile from Bluetooth Classic updates. onConnected subscribes on
 * the main thread to the classic device list and to classic connection events. Each source marks
 * the tile connected or not by matching the connected device's deviceId against a Bluetooth
 * address. onDisconnected disposes both, and onConnected must run again to restart updates.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

import android.app.Application
import android.bluetooth.BluetoothDevice
import com.bramevel.adidasheadphones.R
import com.bramevel.bleprotocol.connectionservice.api.classic.BtClassicConnectionEvent
import connection.BleConnectionController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * ViewModel in charge of the connected status tile state.
 * This [TileViewModel] has two possible states which are:
 *  _Connected_ and _Not connected_.
 */
class ConnectedStatusViewModel
	(
	private val context: Application,
	private val featureId: Long,
) : TileViewModel(context, featureId)
{
	private val deviceManager = BleConnectionController(context)
	private var devicesDisposable: Disposable? = null
	private var classicDisposable: Disposable? = null

	private fun subscribeToDevices()
	{
		// Either chain may be null, which leaves that disposable null and skipped on dispose.
		devicesDisposable =
			deviceManager.observeClassicDevices()
				?.observeOn(AndroidSchedulers.mainThread())
				?.subscribe(::onDevicesUpdated)
		classicDisposable =
			deviceManager.observeClassicState()
				?.observeOn(AndroidSchedulers.mainThread())
				?.subscribe(::onClassicEvent)
		deviceManager.loadConnectedDevices()
	}

	private fun onDevicesUpdated(devices: List<BluetoothDevice>)
	{
		// The tile counts as connected if any listed device's address equals the connected
		// device's deviceId. With no connected device the id is null and nothing matches.
		val connected = devices.any { it.address == deviceManager.getConnectedDevice()?.deviceId }
		val state =
			if (connected)
			{
				TileState(
					context.resources.getString(R.string.home_tile_status_connected_uc),
					true
				)
			}
			else
			{
				TileState(
					context.resources.getString(R.string.home_tile_status_not_connected_uc),
					false
				)
			}
		tileState.value = state
	}

	private fun onClassicEvent(connectionEvent: BtClassicConnectionEvent)
	{
		val connectedDevice = deviceManager.getConnectedDevice()

		// Events for any other address are ignored and leave the tile as it is.
		if (connectedDevice?.deviceId == connectionEvent.address)
		{
			val state =
				if (connectionEvent.connectionState)
				{
					TileState(
						context.resources.getString(R.string.home_tile_status_connected_uc),
						true
					)
				}
				else
				{
					TileState(
						context.resources.getString(R.string.home_tile_status_not_connected_uc),
						false
					)
				}
			tileState.value = state
		}
	}

	override fun onDisconnected()
	{
		devicesDisposable?.dispose()
		classicDisposable?.dispose()
	}

	override fun onConnected()
	{
		subscribeToDevices()
	}
}
