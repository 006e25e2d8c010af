/*
 * Builds the Authorization header value and a shared Retrofit callback. On success the callback
 * hands the search result's items to a caller-supplied function. On an HTTP error, a null body or
 * a network failure it instead sets the given LiveData state to ERROR.
 */
package com.bramevel.adidasheadphones.model.spotify

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.bramevel.adidasheadphones.ui.settings.viewmodels.SpotifyDebugTags
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

fun bearerToken(token: String) = "Bearer $token"

/**
 * A common callback for a generic search result of media items
 */
fun <D : SearchResult> createFetchCallback(
    fetchingState: MutableLiveData<NetworkFetchingState>,
    run: (Collection<MediaItem>?) -> Unit
) = object : Callback<D> {
    override fun onResponse(call: Call<D>, response: Response<D>) {
        // Non-2xx codes and bodies that parse to null both end in ERROR, and run is not called for
        // them.
        if (response.isSuccessful && response.body() != null) {

            val searchResult = response.body()!!
            run.invoke(searchResult.getItems())

        } else {
            fetchingState.value = NetworkFetchingState.ERROR
        }
    }

    override fun onFailure(call: Call<D>, t: Throwable) {
        Log.d(SpotifyDebugTags.debugTag, "got a failure")
        t.printStackTrace()
        fetchingState.value = NetworkFetchingState.ERROR
    }

}
