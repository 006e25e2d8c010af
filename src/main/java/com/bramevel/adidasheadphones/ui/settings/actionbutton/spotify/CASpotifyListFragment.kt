/*
 * Shows a paged list of Spotify entries (playlists, albums or artists) to pick what an action
 * button plays, and saves the pick. onCreateView inflates the binding, then onViewCreated sets up
 * the list adapter and observes the Spotify view model's paged entries, fetching state and
 * selected action type. Both view models are scoped to the activity, so the chosen button and
 * Spotify selection are shared with the activity's other screens. Tapping an entry updates both
 * view models and saves settings, and onPause commits the selected action.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.spotify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentSelectSpotifyPlaylistBinding
import com.bramevel.adidasheadphones.model.settings.actionbutton.toAbNumber
import com.bramevel.adidasheadphones.model.spotify.NetworkFetchingState
import com.bramevel.adidasheadphones.model.spotify.MediaItem
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.CAViewModel
import com.bramevel.adidasheadphones.ui.settings.adapters.ActionRowType
import com.bramevel.adidasheadphones.ui.settings.adapters.SpotifyItemAdapter
import com.bramevel.adidasheadphones.ui.settings.viewmodels.SpotifySettingsViewModel
import com.bramevel.adidasheadphones.ui.utils.animation.setTextWithFade
import com.bramevel.adidasheadphones.ui.utils.animation.setVisibilityAnimated
import com.bramevel.adidasheadphones.utils.setActionBarTitle
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils

class CASpotifyListFragment : BaseSettingsFragment() {

    private lateinit var binding: FragmentSelectSpotifyPlaylistBinding
    /**
     * SpotifySettingsViewModel needs the application in its constructor, so a custom factory
     * builds it; being activity-scoped, it is created once and reused by every fragment of the
     * activity.
     */
    private val spotifyViewModel: SpotifySettingsViewModel by activityViewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val application = requireActivity().application
                return SpotifySettingsViewModel(
                    application
                ) as T
            }
        }
    }

    private val caViewModel: CAViewModel by activityViewModels()

    /**
     * EMPTY and ERROR swap in a fallback fragment and hide the list, while LOADED fades the list
     * in and hides the loader; any other state, or null, leaves the views as they are.
     */
    private fun handleNetworkState(state: NetworkFetchingState?) {
        when (state) {
            NetworkFetchingState.EMPTY -> {
                showFallbackFragment(SpotifyListNothingFoundFragment())
            }
            NetworkFetchingState.ERROR -> {
                showFallbackFragment(SpotifyNetworkErrorFragment())
            }
            NetworkFetchingState.LOADED -> {
                setVisibilityAnimated(binding.playlistRecycler, VISIBLE)
                binding.loadingIndicator.visibility = GONE
            }
            else -> {}
        }
    }
    
    private fun observeTitle() {
        spotifyViewModel.selectedAction.observe(viewLifecycleOwner) { selected ->
            updateTitle(selected)
        }
    }
    
    private fun updateTitle(type: ActionRowType) {
        val parentActivity = (requireActivity() as AppCompatActivity)
        // The when has no else branch, so a new ActionRowType will not compile until it is given a
        // title here.
        val titleResId = when (type) {
            ActionRowType.PlaylistRowType -> R.string.spotify_select_playlist_uc
            ActionRowType.AlbumRowType -> R.string.spotify_select_album_uc
            ActionRowType.ArtistRowType -> R.string.spotify_select_artist_uc            
        }
        // The title is resolved through Sydalio with the fragment's resources rather than plain
        // getString.
        val title = Sydalio.getStringForView(resources, titleResId)
        parentActivity.setActionBarTitle(title)
    }

    private fun showFallbackFragment(fragment: Fragment) {
        // When the fragment has no manager the transaction is skipped, but the list and loading
        // indicator are still hidden below; each fallback replaces whatever the container held
        // before.
        fragmentManager
            ?.beginTransaction()
            ?.replace(
                R.id.nothing_found_fragment,
                fragment
            )
            ?.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            ?.commit()

        setVisibilityAnimated(binding.playlistRecycler, GONE)
        binding.loadingIndicator.visibility = GONE
    }

    // This method will apply the playlist selection to the respective viewmodels
    private fun handlePlaylistSelected(item : MediaItem) {
        // A Spotify selection from this screen is always bound to the long-press gesture.
        val gestureType = ABUtils.GestureType.LONG_PRESS
        
        // Use the currently selected ab
        val abData = caViewModel.getAbDataSelected().value!!
        
        // The !! above throws if the CA view model has no selected button yet, so this screen
        // relies on one being chosen first.
        spotifyViewModel.selectSpotifyItem(item, gestureType, toAbNumber(abData.abType))
        
        // getActionType is read only after selectSpotifyItem, so it reflects the entry just
        // tapped; saving comes last so it stores both updates.
        caViewModel.onActionChanged(spotifyViewModel.getActionType())
        
        // Get the settings view model and call the SAVE
        settingsViewModel.commit()
    }


    private fun submitPlaylists(
        adapter: SpotifyItemAdapter,
        entries: PagedList<MediaItem>
    ) {
        adapter.submitList(entries)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeTitle()

        // Use the respective adapter
        val playlistAdapter = SpotifyItemAdapter(
            this@CASpotifyListFragment::handlePlaylistSelected
        )
        binding.playlistRecycler.layoutManager = LinearLayoutManager(context)
        binding.playlistRecycler.adapter = playlistAdapter

        // Observers are tied to viewLifecycleOwner, so they stop with the view; each new PagedList
        // replaces the adapter's current list.
        spotifyViewModel.pagedEntries.observe(viewLifecycleOwner, { entries ->
            submitPlaylists(
                playlistAdapter,
                entries
            )
        })

        spotifyViewModel.fetchingState.observe(viewLifecycleOwner, { state ->
            handleNetworkState(
                state
            )
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding must be set here, because onViewCreated and the observers read the lateinit
        // field and would throw if it were not initialised.
        binding = FragmentSelectSpotifyPlaylistBinding.inflate(inflater)
        return binding.root
    }

    override fun getLayoutResId() = R.id.CAspotifyListFragment

    override fun onPause() {
        super.onPause()
        // The selected action is committed whenever the screen leaves the foreground, not only
        // after a tap.
        spotifyViewModel.commitSelectedAction()
    }

}
