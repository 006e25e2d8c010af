/*
 * Extends ActionButtonController with earbud reads and writes: feature bit checks, dual mode,
 * refresh and per-earbud action configs. buildEarbudConfig turns incoming ABConfig values into
 * EarbudsABConfiguration. Outgoing configs go back through toEarbudsActionButtonConfig and the
 * same setA2Data call the parent uses. As in the parent, each wrapper call is skipped when
 * bleService or its wrapper is null.
 */
package com.bramevel.adidasheadphones.model.ble.settings

import android.content.Context
import com.bramevel.adidasheadphones.model.settings.actionbutton.ActionButtonDataMapper
import com.bramevel.adidasheadphones.model.settings.actionbutton.EarbudsABConfiguration
import com.bramevel.adidasheadphones.model.settings.actionbutton.toEarbudsActionButtonConfig
import com.bramevel.adidasheadphones.ui.utils.ImageType
import com.bramevel.adidasheadphones.utils.Feature
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABConfig
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils
import io.reactivex.z_2

internal class EarbudSettingsController(
    context: Context,
) : ActionButtonController(context) {

    fun getGuideImage(): Int = ImageType.GUIDE_TOUCH_CONTROLS.getImage(deviceHelper.selectedDevice)

    // Feature flag bits checked on the selected device
    fun isFeatureOneEnabled() = deviceHelper.isFeatureEnabled(4294967296L)

    fun isFeatureTwoEnabled() = deviceHelper.isFeatureEnabled(536870912L)

    fun isFeatureThreeEnabled() = deviceHelper.isFeatureEnabled(2147483648L)

    fun isFeatureFourEnabled() = deviceHelper.isFeatureEnabled(35184372088832L)

    fun observeConnectionState3() = deviceHelper.observeConnectionStates()

    /**
     * Null when observeActionConfig is null; otherwise buildEarbudConfig is applied through x3.
     */
    fun observeEarbudConfigs() = observeActionConfig()?.x3 { it.buildEarbudConfig() }

    /**
     * Passes both the config source and the update source to z_2.B3, and either may be null. It
     * then applies buildEarbudConfig through x3.
     */
    fun observeMergedEarbudConfigs() =
        z_2.B3(
            observeActionConfig(),
            deviceHelper.bleService?.getWrapper()?.observeAbConfigUpdates(),
        ).x3 { it.buildEarbudConfig() }

    fun observeDualModeEnabled() = deviceHelper.bleService?.getWrapper()?.observeDualMode()

    fun refreshSettings() {
        deviceHelper.bleService?.getWrapper()?.refresh()
    }

    fun setEarbudConfig(earbudConfiguration: EarbudsABConfiguration) {
        deviceHelper.bleService
            ?.getWrapper()
            ?.setA2Data(earbudConfiguration.toEarbudsActionButtonConfig())
    }

    fun setDualModeEnabled(enabled: Boolean) {
        deviceHelper.bleService
            ?.getWrapper()
            ?.setDualMode(enabled)
    }

    /**
     * The FIRST button becomes actionDown and the SECOND becomes actionUp, both mapped under
     * Feature.ACTION_BUTTON_EARBUDS; buttonScheme is copied unchanged.
     */
    private fun ABConfig.buildEarbudConfig(): EarbudsABConfiguration {
        return EarbudsABConfiguration(
            actionDown = ActionButtonDataMapper.fromConfig(this, ABUtils.ABNumber.FIRST, Feature.ACTION_BUTTON_EARBUDS),
            actionUp = ActionButtonDataMapper.fromConfig(this, ABUtils.ABNumber.SECOND, Feature.ACTION_BUTTON_EARBUDS),
            scheme = buttonScheme,
        )
    }
}
