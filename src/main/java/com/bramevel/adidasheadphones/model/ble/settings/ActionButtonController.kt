/*
 * Sends action-button, OTA and feature requests for the selected device through the inherited
 * deviceHelper. Every write goes through deviceHelper.getService()?.getGattWrapper()?. If there is no
 * service or wrapper, the call does nothing and the observe methods return null instead of a
 * stream. clearActionButtons and assignGoogleVaActions each build a four-entry ActionId array and
 * pass it to setActionButtons. That method converts the array with toActionButtonConfig before
 * calling setA2Data.
 */
package com.bramevel.adidasheadphones.model.ble.settings

import android.content.Context
import com.bramevel.adidasheadphones.model.common.BatteryInfoProvider
import com.bramevel.adidasheadphones.model.settings.actionbutton.toActionButtonConfig
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

internal open class ActionButtonController(
    context: Context,
) : BatteryInfoProvider(context) {

    fun resetActionButtons() {
        deviceHelper.getService()?.getGattWrapper()?.enableActionButtonEvent()
    }

    fun setActionButtons(actions: Array<ABUtils.ActionId>) {
        deviceHelper.getService()
            ?.getGattWrapper()
            ?.setActionButtonConfig(toActionButtonConfig(actions))
    }

    fun clearActionButtons() = setActionButtons(noActionIds())

    fun assignGoogleVaActions() = setActionButtons(googleVaIds())

    fun getDevice(): BLEDevice? = deviceHelper.getConnectedDevice()

    /**
     * Returns an empty string, not null, when no device is selected.
     */
    fun getDeviceName(): String = getDevice()?.deviceId ?: ""

    fun hasFeature(device: BLEDevice, feature: Long): Boolean = deviceHelper.supportsFeature(device, feature)

    /**
     * Returns false when no device is selected, without asking deviceHelper.
     */
    fun hasDefaultFeature(): Boolean {
        val selectedDevice = deviceHelper.getConnectedDevice()
        // Feature flag bit checked on the selected device
        return if (selectedDevice != null) deviceHelper.supportsFeature(selectedDevice, 2097152L) else false
    }

    /**
     * Subscribes to the button configuration again; the headset answers a subscription with its
     * current configuration, which arrives on observeActionConfig.
     */
    fun requestConfig() {
        deviceHelper.getService()?.getGattWrapper()?.enableActionButtonConfiguration()
    }

    fun observeActionConfig() = deviceHelper.getService()
        ?.getGattWrapper()
        ?.observeActionButtonConfig()

    fun observeEarbudConfig() = deviceHelper.getService()
        ?.getGattWrapper()
        ?.observeActionButtonEvent()

    /**
     * Each call builds a new array, so a caller that changes the result does not affect later
     * calls.
     */
    private fun noActionIds() =
        arrayListOf(
            ABUtils.ActionId.NO_ACTION,
            ABUtils.ActionId.NO_ACTION,
            ABUtils.ActionId.NO_ACTION,
            ABUtils.ActionId.NO_ACTION,
        ).toTypedArray()

    private fun googleVaIds() =
        arrayListOf(
            ABUtils.ActionId.GOOGLE_VA,
            ABUtils.ActionId.GOOGLE_VA,
            ABUtils.ActionId.GOOGLE_VA,
            ABUtils.ActionId.GOOGLE_VA,
        ).toTypedArray()

    // The firmware update is run by the service's OTAController, not over the GATT wrapper
    fun startOta() {
        deviceHelper.getOtaController()?.startUpdate()
    }

    fun cancelOta() {
        deviceHelper.getOtaController()?.cancelTransfer()
    }
}
