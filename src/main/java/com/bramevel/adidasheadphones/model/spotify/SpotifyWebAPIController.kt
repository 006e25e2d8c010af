/*
 * Wraps Retrofit access to the Spotify Web API. It builds a lenient Gson-backed service, fetches
 * the user profile and publishes the display name through tokenSubject, and turns an auth token
 * plus a row type into paged LiveData. getData picks one of two DataSource factories by row type.
 * It then derives a fetching-state stream and a refresh action from the factory's current source
 * and bundles them as PagedData for the UI.
 */
package com.bramevel.adidasheadphones.model.spotify

import androidx.lifecycle.LiveData
import androidx.lifecycle.switchMap
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.bramevel.adidasheadphones.BuildConfig
import com.google.gson.GsonBuilder
import com.bramevel.adidasheadphones.ui.settings.adapters.ActionRowType
import com.bramevel.adidasheadphones.ui.settings.adapters.ActionRowType.AlbumRowType
import com.bramevel.adidasheadphones.ui.settings.adapters.ActionRowType.ArtistRowType
import com.bramevel.adidasheadphones.ui.settings.adapters.ActionRowType.PlaylistRowType
import com.bramevel.adidasheadphones.utils.AuthToken
import com.bramevel.adidasheadphones.utils.isValid
import io.reactivex.subjects.PublishSubject
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SpotifyWebAPIController {

    companion object {
        const val PAGE_SIZE = 20
    }

    /**
     * Emits the display name from each successful profile response. A PublishSubject replays
     * nothing, so only subscribers attached before the response arrives receive it.
     */
    val tokenSubject = PublishSubject.create<String>()

    private val baseUrl = BuildConfig.SPOTIFY_WEB_API_URL

    /**
     * Built once per controller; setLenient lets Gson accept loosely formed JSON instead of
     * failing. Factories created earlier keep the instance they were given even if this var is
     * reassigned.
     */
    var api: SpotifyApi = run {
        val gson = GsonBuilder()
            .setLenient()
            .create()
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(createClient())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }.create(SpotifyApi::class.java)

    // Client that logs full bodies in debug builds; the Retrofit instance above uses it
    private fun createClient(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor().apply {
            level = if (BuildConfig.DEBUG) {
                HttpLoggingInterceptor.Level.BODY
            } else {
                HttpLoggingInterceptor.Level.NONE
            }
        }

        return OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .build()
    }

    /**
     * Shared by every loadUserData call. Failures are only printed, and unsuccessful responses or
     * empty bodies emit nothing, so subscribers get no signal in those cases.
     */
    private val callback = object : Callback<UserProfile> {
        override fun onFailure(call: Call<UserProfile>, t: Throwable) {
            t.printStackTrace()
        }

        override fun onResponse(call: Call<UserProfile>, response: Response<UserProfile>) {
            if (response.isSuccessful) {
                response.body()?.let {
                    tokenSubject.onNext(it.display_name)
                }
            }
        }
    }

    /**
     * The result arrives asynchronously on callback, not as a return value.
     */
    fun loadUserData(token: String) {
        api.getUserData(bearerToken(token)).enqueue(callback)
    }

    /**
     * Returns null when isValid rejects the token, so callers must check before observing. Each
     * call builds a new factory, so separate calls never share loaded pages.
     */
    fun getData(token: AuthToken?, type: ActionRowType): PagedData<MediaItem>? {

        if (!isValid(token)) {
            return null
        }

        val pagedList: LiveData<PagedList<MediaItem>>
        val networkState: LiveData<NetworkFetchingState>
        val refresh: () -> Unit

        when (type) {
            PlaylistRowType, AlbumRowType -> {
                val dataSourceFactory = IntKeyedDataSourceFactory(
                    api,
                    token!!,
                    PAGE_SIZE,
                    type
                )

                // PAGE_SIZE is both the factory's request size and the PagedList page size, so
                // each load asks for 20 items.
                pagedList = dataSourceFactory.toLiveData(PAGE_SIZE)
                // switchMap follows whichever source the factory posted last, so after an
                // invalidate the state stream moves to the new source's loadingState.
                networkState = dataSourceFactory.sourceLiveData.switchMap { it.loadingState }
                // Invalidating makes the paging library call create() again, which posts a fresh
                // source. If no source has been posted yet, value is null and refresh does
                // nothing.
                refresh = { dataSourceFactory.sourceLiveData.value?.invalidate() }
            }
            // Artists use a String-keyed factory and source; the wiring mirrors the branch above.
            ArtistRowType -> {
                val dataSourceFactory = ArtistDataSourceFactory(
                    api,
                    token!!,
                    PAGE_SIZE,
                    type
                )

                pagedList = dataSourceFactory.toLiveData(PAGE_SIZE)
                networkState = dataSourceFactory.sourceLiveData.switchMap { it.loadingState }
                refresh = { dataSourceFactory.sourceLiveData.value?.invalidate() }
            }
        }

        return PagedData(pagedList, networkState, refresh)
    }
}
