/*
 * Exposes the current device's firmware-update state, feature checks, audio control and song info
 * by forwarding to the BLE service held by deviceHelper. Almost every method copes with a missing
 * service or device by returning null or doing nothing. In that case the supports* checks return
 * false. Each audio observable turns on its notifications and merges two GATT wrapper streams into one.
 */
package com.bramevel.adidasheadphones.model.ble.home

import android.content.Context

import com.bramevel.adidasheadphones.model.common.BatteryInfoProvider
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.AudioControlCommand
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.SongInfo
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice.ConnectionState

import io.reactivex.Observable

/*
 * Wrapper around BLEService APIs
 */

class DeviceFeatureController(context: Context) : BatteryInfoProvider(context) {

    /**
     * Returns observable that notifies whether a firmware update is available
     *
     * @return observable object
     */
    fun observeUpdateAvailable(): Observable<Boolean>? {
        // Null when there is no current device or the service or settings object is absent; the
        // update flag is looked up per device.
        return getCurrentDevice()?.let { device ->
            deviceHelper.getService()?.deviceSettings?.observeUpdateAvailable(device)
        }
    }

    fun observeSerialNumber(): Observable<String>? {
        return deviceHelper.getService()?.getVersionReader()?.getSerialNumber()
    }

    fun resetAudioControl() {
        deviceHelper.getService()?.getGattWrapper()?.resetAudioControl()
    }

    /**
     * Checks if a firmware update is available
     */
    fun checkFirmwareUpdate() {
        // Does nothing without a known device type; fetchMetadata is keyed by type, not by device.
        getCurrentDeviceType()?.let { deviceType ->
            deviceHelper.getService()?.deviceSettings?.fetchMetadata(deviceType)
        }
    }

    fun readFirmwareVersion(): Unit? = deviceHelper.getService()?.getVersionReader()?.readFirmwareVersion()

    // HomeViewModel subscribes to the serial number and then calls this to have it read
    fun readSerialNumber() {
        deviceHelper.getService()?.getVersionReader()?.readSerialNumber()
    }

    fun sendAudioCommand(command: AudioControlCommand) {
        deviceHelper.getService()?.getGattWrapper()?.setAudioControlCommand(command)
    }

    fun getCurrentDevice(): BLEDevice? = deviceHelper.getService()?.getDevice()

    fun getCurrentDeviceType(): BLEDevice.Type? = deviceHelper.getService()?.getDevice()?.deviceType

    /**
     * The ?: run block turns a missing device into false, so callers get a plain Boolean; the
     * feature constant goes to hasFeature unchanged.
     */
    fun supportsPlaybackControl() = getCurrentDevice()?.let {
        deviceHelper.supportsFeature(it, 1048576L)
    } ?: kotlin.run {
        false
    }

    fun supportsSpatialAudio() = getCurrentDevice()?.let {
        deviceHelper.supportsFeature(it, 562949953421312L)
    } ?: kotlin.run {
        false
    }

    fun supportsEqualizer() = getCurrentDevice()?.let {
        deviceHelper.supportsFeature(it, 536870912L)
    } ?: kotlin.run {
        false
    }

    /**
     * Unlike the supports* checks, these two ask deviceHelper without naming a device.
     */
    fun hasGlobalFeature() = deviceHelper.isFeatureSupported(4398046511104L)

    fun hasPairingFeature() = deviceHelper.isFeatureSupported(549755813888L)

    fun observeAudioCommands(): Observable<AudioControlCommand>? {
        val gattWrapper = deviceHelper.getService()?.getGattWrapper() ?: return null
        gattWrapper.enableAudioControlOn()
        // Subscribers receive commands from both streams, interleaved in arrival order.
        return Observable.merge(
            gattWrapper.observeAudioControl(),
            gattWrapper.observeAudioControlState()
        )
    }

    fun observeAudioStatus(): Observable<SongInfo>? {
        val gattWrapper = deviceHelper.getService()?.getGattWrapper() ?: return null
        gattWrapper.enableNowPlayingOn()
        return Observable.merge(
            gattWrapper.observeNowPlaying(),
            gattWrapper.observeNowPlayingState()
        )
    }

    /**
     * Passes the raw connection state through, without the duplicate filtering and main-thread
     * delivery the connection controller applies.
     */
    fun observeConnectionState2(): Observable<ConnectionState>? =
        deviceHelper.observeConnectionState()
}
