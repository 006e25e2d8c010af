/*
 * Navigates from a Fragment only when the NavController's current destination defines the
 * requested action, and logs a warning instead of navigating otherwise.
 */
package com.bramevel.adidasheadphones.ui.utils

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

fun Fragment.navigateSafely(direction: NavDirections) {
	val controller = findNavController()
	// With no current destination, nothing happens and nothing is logged.
	val destination = controller.currentDestination ?: return
	// A second quick call finds the destination already changed, so the action lookup returns null
	// and navigate, which would throw on an unknown action, is skipped.
	if (destination.getAction(direction.actionId) != null) {
		controller.navigate(direction)
	} else {
		Log.w(this.javaClass.name, "Could not find action $direction, could be due to duplicate call or wrong action")
	}
}
