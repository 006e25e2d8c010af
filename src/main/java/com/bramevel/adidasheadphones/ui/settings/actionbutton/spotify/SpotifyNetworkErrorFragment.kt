/*
 * Static fallback shown when Spotify entries fail to load. It only inflates its layout and has no
 * logic or view model.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.spotify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bramevel.adidasheadphones.R

/**
 * Fallback shown when playlists can't be fetched from Spotify
 */
class SpotifyNetworkErrorFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.spotify_network_error_fragment, container, false)
    }
}
