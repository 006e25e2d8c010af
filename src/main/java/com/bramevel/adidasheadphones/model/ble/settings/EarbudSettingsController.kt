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
import io.reactivex.Observable

internal class EarbudSettingsController(
    context: Context,
) : ActionButtonController(context) {

    fun getGuideImage(): Int = ImageType.GUIDE_TOUCH_CONTROLS.getImage(deviceHelper.getConnectedDevice())

    // Feature flag bits checked on the selected device
    fun isFeatureOneEnabled() = deviceHelper.isFeatureSupported(4294967296L)

    fun isFeatureTwoEnabled() = deviceHelper.isFeatureSupported(536870912L)

    fun isFeatureThreeEnabled() = deviceHelper.isFeatureSupported(2147483648L)

    fun isFeatureFourEnabled() = deviceHelper.isFeatureSupported(35184372088832L)

    fun observeConnectionState3() = deviceHelper.observeConnectionState()

    /**
     * Null when observeActionConfig is null; otherwise buildEarbudConfig is applied through map.
     */
    fun observeEarbudConfigs() = observeActionConfig()?.map { it.buildEarbudConfig() }

    /**
     * Passes both the config source and the update source to Observable.merge, a missing one as an
     * empty stream. It then applies buildEarbudConfig through map.
     */
    fun observeMergedEarbudConfigs() =
        Observable.merge(
            observeActionConfig() ?: Observable.empty(),
            deviceHelper.getService()?.getGattWrapper()?.observeActionButtonConfigState() ?: Observable.empty(),
        ).map { it.buildEarbudConfig() }

    // Dual mode is the earbuds' touch lock (touch controls off), which the touch-control screen sets too.
    fun observeDualModeEnabled() = deviceHelper.getService()?.getGattWrapper()?.observeTouchLockState()

    fun refreshSettings() {
        deviceHelper.getService()?.getGattWrapper()?.requestSettings()
    }

    /** Asks for the button configuration and the dual-mode state (the touch lock). */
    fun requestEarbudState() {
        requestConfig()
        deviceHelper.getService()?.getGattWrapper()?.resetTouchLock()
    }

    fun setEarbudConfig(earbudConfiguration: EarbudsABConfiguration) {
        deviceHelper.getService()
            ?.getGattWrapper()
            ?.setActionButtonConfig(earbudConfiguration.toEarbudsActionButtonConfig())
    }

    fun setDualModeEnabled(enabled: Boolean) {
        deviceHelper.getService()
            ?.getGattWrapper()
            ?.setTouchLock(enabled)
    }

    /**
     * The FIRST button becomes leftConfig and the SECOND becomes rightConfig, both mapped under
     * Feature.ACTION_BUTTON_EARBUDS; scheme is copied unchanged.
     */
    private fun ABConfig.buildEarbudConfig(): EarbudsABConfiguration {
        return EarbudsABConfiguration(
            leftConfig = ActionButtonDataMapper.fromConfig(this, ABUtils.ABNumber.FIRST, Feature.ACTION_BUTTON_EARBUDS),
            rightConfig = ActionButtonDataMapper.fromConfig(this, ABUtils.ABNumber.SECOND, Feature.ACTION_BUTTON_EARBUDS),
            scheme = scheme,
        )
    }
}
