/*
 * Turns device type, battery level, connectivity and update availability into the texts and flags
 * for the update screen. Kotlin runs property initializers in declaration order, so
 * otaBatteryThreshold must stay above batteryWarning and isBatteryOk, which both read it.
 */
package com.bramevel.adidasheadphones.ui.settings.ota

import android.content.res.Resources
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

class UpdateStatus(
    resources: Resources,
    deviceType: BLEDevice.Type,
    batteryLevel: Int,
    val isInternetConnected: Boolean,
    isUpdateAvailable: Boolean,
) {

    companion object {
        const val headphonesBatteryThreshold = 20
        const val defaultBatteryThreshold = 20
        const val progressStep = 10

        /**
         * ARNOLD, FREEMAN, DESIR and INFINITE count as headphones, and every other type counts as
         * not headphones.
         */
        fun isHeadphones(deviceType: BLEDevice.Type) = when (deviceType) {
            BLEDevice.Type.ARNOLD,
            BLEDevice.Type.FREEMAN,
            BLEDevice.Type.DESIR,
            BLEDevice.Type.INFINITE -> true

            else -> false
        }
    }

    /**
     * Both constants are 20, so the threshold is 20 whichever branch is chosen.
     */
    val otaBatteryThreshold = when {
        isHeadphones(deviceType) -> headphonesBatteryThreshold
        else -> defaultBatteryThreshold
    }

    val headline = Sydalio.getStringForView(
        resources,
        if (isUpdateAvailable) R.string.software_update_available_headline else R.string.software_update_up_to_date_headline_uc,
    )

    val paragraph = Sydalio.getStringForView(
        resources, when {
            // No update wins first. Only when an update exists does the device type choose between
            // the headphones paragraph and the tws paragraph.
            !isUpdateAvailable -> R.string.oftware_update_up_to_date_paragraph
            isHeadphones(deviceType) -> R.string.software_update_available_paragraph_headphones
            else -> R.string.software_update_available_paragraph_tws
        },
    )

    val batteryWarning = Sydalio.getFormattedStringForView(
        resources,
        R.string.software_update_available_battery_level_insufficient,
        otaBatteryThreshold,
    )

    /**
     * The comparison is inclusive, so with a threshold of 20 a battery level of 20 passes and 19
     * fails.
     */
    val isBatteryOk: Boolean = batteryLevel >= otaBatteryThreshold

    /**
     * An update needs both an internet connection and an available update. Battery level plays no
     * part in this value.
     */
    val isUpdateReady: Boolean = isInternetConnected && isUpdateAvailable

    val isUpToDate: Boolean = !isUpdateAvailable
}
