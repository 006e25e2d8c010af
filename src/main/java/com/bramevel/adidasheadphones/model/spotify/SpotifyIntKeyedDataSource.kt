/*
 * Pages the user's Spotify playlists or albums, chosen by type, into MediaItems, using numeric
 * offsets as page keys. Both loads go through fetchPage, which picks the API call for the row type
 * and hands the parsed items to a per-load handler. loadingState is LOADING from construction, and
 * only the initial load moves it to LOADED or EMPTY.
 */
package com.bramevel.adidasheadphones.model.spotify

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.bramevel.adidasheadphones.model.spotify.NetworkFetchingState.EMPTY
import com.bramevel.adidasheadphones.model.spotify.NetworkFetchingState.LOADED
import com.bramevel.adidasheadphones.model.spotify.NetworkFetchingState.LOADING
import com.bramevel.adidasheadphones.ui.settings.adapters.ActionRowType
import com.bramevel.adidasheadphones.utils.AuthToken

class SpotifyIntKeyedDataSource(
	val api: SpotifyApi,
	private val token: AuthToken,
	private val pageSize: Int,
	private val type: ActionRowType
) : PageKeyedDataSource<Int, MediaItem>() {

	val loadingState: MutableLiveData<NetworkFetchingState> = MutableLiveData()

	init {
		loadingState.postValue(LOADING)
	}

	private fun fetchPage(offset: Int, callback: (Collection<MediaItem>?) -> Unit) {
		// Row types other than playlist or album issue no request, so the handler never runs and
		// loadingState stays LOADING.
		val call = when (type) {
			ActionRowType.PlaylistRowType -> api.getPlaylists(
				value = bearerToken(token.value),
				limit = pageSize,
				offset = offset
			)
			ActionRowType.AlbumRowType -> api.getAlbums(
				value = bearerToken(token.value),
				limit = pageSize,
				offset = offset
			)
			else -> return
		}

		call.enqueue(createFetchCallback(loadingState, callback)
		)
	}

	override fun loadInitial(
		params: LoadInitialParams<Int>,
		callback: LoadInitialCallback<Int, MediaItem>
	) {
		val currentPage = 0
		// Offsets advance by pageSize: with pageSize 20 the first page reads offset 0 and names 20
		// as the next key. The null previous key means nothing loads before it.
		val nextPage = currentPage + pageSize
		fetchPage(
			offset = currentPage,
			callback = {
				it?.let { playlists ->
					loadingState.postValue(LOADED)
					callback.onResult(playlists.toList(), null, nextPage)
				} ?: kotlin.run {
					loadingState.postValue(EMPTY)
				}
			}
		)
	}

	override fun loadBefore(
		params: LoadParams<Int>,
		callback: LoadCallback<Int, MediaItem>
	) {
	}

	override fun loadAfter(
		params: LoadParams<Int>,
		callback: LoadCallback<Int, MediaItem>
	) {
		fetchPage(
			offset = params.key,
			callback = {
				it?.let { playlists ->
					val nextKey = params.key + pageSize
					callback.onResult(playlists.toList(), nextKey)
				}
			}
		)
	}

}
