/*
 * Shows the name of the connected Spotify user, fading in each new value. It shares the
 * activity-scoped SpotifySettingsViewModel with the connect screen. The observer on userName is
 * registered before refreshAccessToken is called, so it is already attached when the refresh runs.
 */
package com.bramevel.adidasheadphones.ui.settings.appConnections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentConnectedSpotifyBinding
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.settings.viewmodels.SpotifySettingsViewModel
import com.bramevel.adidasheadphones.ui.utils.animation.setTextWithFade

class ConnectedSpotifyFragment : BaseSettingsFragment() {
    // Shared with the activity; created with the application context on first use
    private val viewModel by activityViewModels<SpotifySettingsViewModel> {
        // Whatever class is requested, this factory returns a SpotifySettingsViewModel built from
        // the application, so the cast is unchecked.
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T =
                SpotifySettingsViewModel(requireActivity().application) as T
        }
    }

    override fun getLayoutResId(): Int = R.id.connectedSpotifyFragment

    private lateinit var binding: FragmentConnectedSpotifyBinding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentConnectedSpotifyBinding.inflate(inflater)
        return binding.root
    }

    /**
     * Each username update replaces the shown text with a fade instead of setting it directly.
     */
    private fun showUsername(username: String) {
        setTextWithFade(binding.connectedSpotifyValue, username)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.apply {
            userName.observe(viewLifecycleOwner) { username -> showUsername(username) }
            // Called on every view creation, after the userName observer above is in place.
            refreshAccessToken()
        }
    }
}
