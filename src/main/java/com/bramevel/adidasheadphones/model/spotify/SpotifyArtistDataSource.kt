/*
 * Pages the user's Spotify artists into MediaItems, keyed by item id. The first request asks for
 * pageSize artists, and each later one asks for pageSize more after the id of the last loaded
 * item. loadingState exposes progress to observers, and only the initial load moves it to LOADED
 * or EMPTY.
 */
package com.bramevel.adidasheadphones.model.spotify

import androidx.lifecycle.MutableLiveData
import androidx.paging.ItemKeyedDataSource
import com.bramevel.adidasheadphones.model.spotify.NetworkFetchingState.EMPTY
import com.bramevel.adidasheadphones.model.spotify.NetworkFetchingState.LOADED
import com.bramevel.adidasheadphones.model.spotify.NetworkFetchingState.LOADING
import com.bramevel.adidasheadphones.utils.AuthToken

class SpotifyArtistDataSource(
	val api: SpotifyApi,
	private val token: AuthToken,
	private val pageSize: Int
) : ItemKeyedDataSource<String, MediaItem>() {

	val loadingState: MutableLiveData<NetworkFetchingState> = MutableLiveData()

	override fun getKey(item: MediaItem): String = item.id

	override fun loadInitial(
		params: LoadInitialParams<String>,
		callback: LoadInitialCallback<MediaItem>
	) {
		// Posted before the request, so observers see LOADING until the response handler posts
		// LOADED or EMPTY.
		this.loadingState.postValue(LOADING)
		api.getUserArtists(
			value = bearerToken(token.value),
			limit = pageSize
		).enqueue(
			createFetchCallback(loadingState) {
				it?.let { spotifyArtistItems ->
					loadingState.postValue(LOADED)
					callback.onResult(spotifyArtistItems.toList())
				} ?: kotlin.run {
					loadingState.postValue(EMPTY)
				}
			}
		)
	}

	override fun loadBefore(
		params: LoadParams<String>,
		callback: LoadCallback<MediaItem>
	) {
	}

	override fun loadAfter(
		params: LoadParams<String>,
		callback: LoadCallback<MediaItem>
	) {
		// The key comes from getKey, so each page follows the id of the last item already shown.
		api.getUserArtists(
			value = bearerToken(token.value),
			afterId = params.key,
			limit = pageSize
		).enqueue(
			createFetchCallback(loadingState) {
				it?.let { spotifyArtistItems ->
					callback.onResult(spotifyArtistItems.toList())
				}
			}
		)
	}
}
