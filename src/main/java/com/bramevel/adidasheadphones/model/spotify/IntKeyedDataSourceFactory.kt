/*
 * Creates Int-keyed paging sources for playlists or albums and publishes each new one through
 * sourceLiveData. The paging library calls create() on first load and again after every
 * invalidate. For that reason getData watches sourceLiveData to follow loadingState and to
 * invalidate the current source on refresh.
 */
package com.bramevel.adidasheadphones.model.spotify

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.bramevel.adidasheadphones.ui.settings.adapters.ActionRowType
import com.bramevel.adidasheadphones.ui.settings.viewmodels.SpotifyDebugTags
import com.bramevel.adidasheadphones.utils.AuthToken

class IntKeyedDataSourceFactory(
    private val webApi: SpotifyApi,
    private val token: AuthToken,
    private val pageSize: Int,
    private val type: ActionRowType
) : DataSource.Factory<Int, MediaItem>() {

    /**
     * Filled by postValue, which delivers on the main thread later, so right after create()
     * returns the value may still hold the previous source.
     */
    val sourceLiveData = MutableLiveData<SpotifyIntKeyedDataSource>()

    override fun create(): SpotifyIntKeyedDataSource {
        Log.d(SpotifyDebugTags.debugTag, "create source")
        val source = SpotifyIntKeyedDataSource(webApi, token, pageSize, type)
        sourceLiveData.postValue(source)
        return source
    }
}
