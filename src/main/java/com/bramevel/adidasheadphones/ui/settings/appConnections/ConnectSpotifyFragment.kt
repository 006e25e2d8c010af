/*
 * Shows a connect button that starts the Spotify login and leaves the screen once the login
 * reports success. The button hands the current activity to the activity-scoped
 * SpotifySettingsViewModel. The screen observes that view model's connection state and goes back
 * only when it emits true; a false value keeps the screen open.
 */
package com.bramevel.adidasheadphones.ui.settings.appConnections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.ConnectSpotifyFragmentBinding
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.settings.viewmodels.SpotifySettingsViewModel

class ConnectSpotifyFragment : BaseSettingsFragment() {
    override fun getLayoutResId(): Int = R.id.connectSpotifyFragment

    // Shared with the activity; created with the application context on first use
    private val viewModel by activityViewModels<SpotifySettingsViewModel> {
        object : ViewModelProvider.Factory {
            /**
             * The requested class is ignored: this factory always builds a
             * SpotifySettingsViewModel from the application, which is why the cast is unchecked.
             */
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T =
                SpotifySettingsViewModel(requireActivity().application) as T
        }
    }

    private lateinit var binding: ConnectSpotifyFragmentBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ConnectSpotifyFragmentBinding.inflate(inflater)
        return binding.root
    }

    private fun onConnectClicked(activity: FragmentActivity, view: View) {
        viewModel.launchSpotifyLogin(activity)
    }

    /**
     * Only true navigates back; false does nothing, and if the fragment has no activity at that
     * moment the call is skipped.
     */
    private fun navigateBackOnSuccess(success: Boolean) {
        if (success) {
            activity?.onBackPressed()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val safeActivity = activity

        // The listener is installed only if an activity is present when the view is created; that
        // captured activity is what each click passes on to launchSpotifyLogin.
        safeActivity?.let { activity ->
            binding.buttonConnectSpotify.setOnClickListener {
                onConnectClicked(activity, it)
            }
        }

        // Bound to the view lifecycle, so a success emitted while the view is gone does not
        // trigger navigation from a stale view.
        viewModel.connectionState.observe(viewLifecycleOwner) {
            navigateBackOnSuccess(it)
        }
    }
}
