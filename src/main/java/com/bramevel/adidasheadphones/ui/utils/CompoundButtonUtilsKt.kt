/*
 * Wraps a CompoundButton checked-change listener so that toggles made by the user reach the
 * callback, while checked changes made from code are filtered out.
 */
package com.bramevel.adidasheadphones.ui.utils

import android.widget.CompoundButton

/**
 * Sets a checked change callback that is only called if the button is pressed when changing the
 * checked state, so the callback is not triggered when the state is set in code.
 */
fun CompoundButton.setCheckedChangeCallback(callback: (Boolean) -> Unit) {
	setOnCheckedChangeListener { button, isChecked ->
		if (button.isPressed) {
			callback(isChecked)
		}
	}
}
