/*
 * Shows the user's Spotify entries as a paged list and lets them pick one for the action button.
 * The shared spotifyViewModel drives the screen through three observed streams: pagedEntries fills
 * the adapter, fetchingState either reveals the list or swaps in a fallback fragment, and
 * selectedAction sets the action bar title. A tap on an entry updates the settings, action button
 * and Spotify view models in turn. The selection is committed when the view is destroyed. The
 * binding must be inflated in onCreateView before onViewCreated wires observers to it.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.spotify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentSelectSpotifyPlaylistBinding
import com.bramevel.adidasheadphones.model.spotify.NetworkFetchingState
import com.bramevel.adidasheadphones.model.spotify.MediaItem
import com.bramevel.adidasheadphones.ui.settings.adapters.ActionRowType
import com.bramevel.adidasheadphones.ui.settings.adapters.SpotifyItemAdapter
import com.bramevel.adidasheadphones.ui.utils.animation.setVisibilityAnimated
import com.bramevel.adidasheadphones.utils.setActionBarTitle

/**
 * Fragment responsible for properly selecting user's Spotify playlists
 */
class SpotifyListFragment : BaseSpotifyABFragment() {

    private lateinit var binding: FragmentSelectSpotifyPlaylistBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSelectSpotifyPlaylistBinding.inflate(inflater)
        return binding.root
    }

    /**
     * LOADED reveals the list and hides the spinner, while EMPTY and ERROR hand over to a fallback
     * fragment. Any other state, including null, leaves the spinner showing.
     */
    private fun handleFetchingState(state: NetworkFetchingState?) {
        when (state) {
            NetworkFetchingState.LOADED -> {
                setVisibilityAnimated(binding.playlistRecycler, View.VISIBLE)
                binding.loadingIndicator.visibility = View.GONE
            }
            NetworkFetchingState.EMPTY -> showFallbackFragment(SpotifyListNothingFoundFragment())
            NetworkFetchingState.ERROR -> showFallbackFragment(SpotifyNetworkErrorFragment())
            else -> {}
        }
    }

    override fun getLayoutResId() = R.id.SpotifyListFragment

    private fun observeSelectionState() {
        spotifyViewModel?.selectedAction?.observe(viewLifecycleOwner) {
            showSelectionMessage(it)
        }
    }

    /**
     * The when is used as a value, so it must cover every ActionRowType; a new row type needs its
     * own title string here.
     */
    private fun showSelectionMessage(selection: ActionRowType) {
        // This does nothing while detached, because activity is null then. The cast assumes the
        // host is an AppCompatActivity.
        activity?.let { activity ->
            val title: String = resources.getString(
                when (selection) {
                    ActionRowType.PlaylistRowType -> R.string.spotify_select_playlist_uc
                    ActionRowType.AlbumRowType -> R.string.spotify_select_album_uc
                    ActionRowType.ArtistRowType -> R.string.spotify_select_artist_uc
                }
            )

            (activity as AppCompatActivity).setActionBarTitle(title)
        }
    }

    /**
     * Puts the fallback in the nothing_found_fragment container, then hides both the list and the
     * spinner so that only the fallback stays visible.
     */
    private fun showFallbackFragment(fragment: Fragment) {
        this.fragmentManager
            ?.beginTransaction()
            ?.replace(R.id.nothing_found_fragment, fragment)
            ?.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            ?.commit()
        setVisibilityAnimated(binding.playlistRecycler, View.GONE)
        binding.loadingIndicator.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeSelectionState()

        // The adapter calls handlePlaylistSelected with the tapped entry.
        val itemAdapter = SpotifyItemAdapter(::handlePlaylistSelected)

        binding.playlistRecycler.layoutManager =
            LinearLayoutManager(activity)
        binding.playlistRecycler.adapter = itemAdapter

        // Each new PagedList replaces the adapter's contents. The adapter does the diffing.
        spotifyViewModel?.pagedEntries?.observe(viewLifecycleOwner) {
            submitPagingData(itemAdapter, it)
        }

        spotifyViewModel?.fetchingState?.observe(viewLifecycleOwner) {
            handleFetchingState(it)
        }
    }

    /**
     * The order matters: selectAction runs first, so selectedGesture is read after the row is
     * chosen. Its gestureType, or null when no gesture is selected, goes to selectSpotifyItem, and
     * the third argument is always null.
     */
    private fun handlePlaylistSelected(selectedItem: MediaItem) {
        settingsViewModel.commit()
        val rowId = selectedItem.type.rowId
        abViewModel.selectAction(rowId)
        val singlePressRow = abViewModel.getSelectedGesture()
        spotifyViewModel.selectSpotifyItem(
            selectedItem,
            singlePressRow?.gestureType,
            null
        )
    }

    private fun submitPagingData(itemAdapter: SpotifyItemAdapter, pagingData: PagedList<MediaItem>) {
        itemAdapter.submitList(pagingData)
    }

    /**
     * Leaving the screen commits the currently selected action in the Spotify view model.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        spotifyViewModel?.commitSelectedAction()
    }
}
