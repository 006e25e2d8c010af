/*
 * Creates String-keyed paging sources for artists and publishes each one through sourceLiveData.
 * getData uses that stream to track loading state and to invalidate the current source on refresh.
 * The paging library calls create() again after each invalidation, so sourceLiveData moves on to
 * the newest source.
 */
package com.bramevel.adidasheadphones.model.spotify

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.bramevel.adidasheadphones.ui.settings.adapters.ActionRowType
import com.bramevel.adidasheadphones.ui.settings.viewmodels.SpotifyDebugTags
import com.bramevel.adidasheadphones.utils.AuthToken

class ArtistDataSourceFactory(
    private val webApi: SpotifyApi,
    private val token: AuthToken,
    private val pageSize: Int,
    private val type: ActionRowType
) : DataSource.Factory<String, MediaItem>() {

    val sourceLiveData = MutableLiveData<SpotifyArtistDataSource>()

    override fun create(): SpotifyArtistDataSource {
        Log.d(SpotifyDebugTags.debugTag, "create source")
        val source = SpotifyArtistDataSource(webApi, token, pageSize)
        // Posted asynchronously, so observers see the new source shortly after create() returns
        // rather than immediately.
        sourceLiveData.postValue(source)
        return source
    }
}
