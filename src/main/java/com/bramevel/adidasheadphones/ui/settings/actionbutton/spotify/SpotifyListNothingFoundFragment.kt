/*
 * Fallback screen with a button that opens a Spotify profile through a deep-link intent. Its view
 * model is scoped to the activity, so it shares one SpotifySettingsViewModel instance with other
 * fragments of that activity.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.spotify

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bramevel.adidasheadphones.databinding.SpotifyListNothingFoundBinding
import com.bramevel.adidasheadphones.ui.settings.viewmodels.SpotifySettingsViewModel

/**
 * Fallback shown when no playlists were found on Spotify
 */
class SpotifyListNothingFoundFragment : Fragment() {
    private lateinit var binding: SpotifyListNothingFoundBinding

    /**
     * The factory only runs if the activity has no instance yet; later lookups reuse the stored
     * one. It builds the model from the activity's Application.
     */
    private val spotifyViewModel by activityViewModels<SpotifySettingsViewModel> {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val application = requireActivity().application
                @Suppress("UNCHECKED_CAST")
                return SpotifySettingsViewModel(application) as T
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SpotifyListNothingFoundBinding.inflate(inflater)
        return binding.root
    }

    /**
     * Sets the app's own package as the referrer. It starts the activity only when some app
     * resolves the intent, so a tap without Spotify installed does nothing instead of throwing
     * ActivityNotFoundException. If the fragment is detached and context is null, the tap is also
     * a no-op.
     */
    private fun openSpotifyProfile() {
        // Build the intent.
        val intent = Intent(Intent.ACTION_VIEW)
            .apply {
                data = Uri.parse("spotify:user:example-user")
            }

        context?.let { context ->
            intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + context.packageName))

            // Start an activity only if the intent resolves.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.selectPlaylistButton.setOnClickListener {
            openSpotifyProfile()
        }
    }
}
