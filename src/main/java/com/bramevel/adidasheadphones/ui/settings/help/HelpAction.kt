/*
 * Names the two requests the help screens pass to the settings view model: open the device picker,
 * or open help for chosen headphones.
 */
package com.bramevel.adidasheadphones.ui.settings.help

import androidx.compose.runtime.internal.StabilityInferred
import com.bramevel.adidasheadphones.model.common.AdidasHeadphones

@StabilityInferred(parameters = 0)
sealed class HelpAction {
    object OpenDeviceSelection : HelpAction()
    class DeviceSelected(
        val headphones: AdidasHeadphones
    ) : HelpAction()
}
