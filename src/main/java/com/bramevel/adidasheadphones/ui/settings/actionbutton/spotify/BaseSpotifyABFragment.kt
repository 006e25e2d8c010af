/*
 * Abstract base for Spotify action-button settings screens that gives subclasses two view models
 * scoped to the host activity, so every such fragment in that activity shares the same instances.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.spotify

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.ABViewModel
import com.bramevel.adidasheadphones.ui.settings.viewmodels.SpotifySettingsViewModel

abstract class BaseSpotifyABFragment : BaseSettingsFragment() {

	/**
	 * Uses the default factory, unlike the Spotify model below.
	 */
	protected val abViewModel by activityViewModels<ABViewModel>()

	// Activity-scoped view model built from the activity's application.
	protected val spotifyViewModel by activityViewModels<SpotifySettingsViewModel> {
		object : ViewModelProvider.Factory {
			override fun <T : ViewModel> create(aClass: Class<T>): T {
				// Ignores aClass and always builds a SpotifySettingsViewModel; runs only when the
				// activity holds no instance yet.
				return SpotifySettingsViewModel(requireActivity().application) as T
			}
		}
	}
}
