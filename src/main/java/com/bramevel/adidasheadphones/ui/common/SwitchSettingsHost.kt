/*
 * Shared host behaviour: it forwards a switch's checked state to a callback and sends back
 * handling to an activity.
 */
package com.bramevel.adidasheadphones.ui.common

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

interface SwitchSettingsHost {
    fun bindSwitch(switch: SwitchCompat, handleOnClickedEvent: (Boolean) -> Unit) {
        // This also fires when the checked state is changed in code.
        switch.setOnCheckedChangeListener { _, isChecked ->
            handleOnClickedEvent(isChecked)
        }
    }

    fun setFeatureEnabled(enabled: Boolean)

    fun handleBackPress(activity: AppCompatActivity) = activity.onBackPressed()
}
