package com.bramevel.adidasheadphones.service.spotify

import android.content.Context
import android.util.Log
import com.spotify.android.appremote.api.SpotifyAppRemote

/**
 * Controls playback in the music app for the action button: connects to it on demand and plays a
 * saved URI, or resumes playback when none is given.
 */
class SpotifyRemoteController(private val context: Context) {

    private var appRemote: SpotifyAppRemote? = null

    fun isConnected(): Boolean = appRemote?.isConnected == true

    fun connectAndPlay(uri: String? = null) {
        SpotifyAppRemote.connect(context, CLIENT_ID, object : SpotifyAppRemote.ConnectionListener {
            override fun onConnected(remote: SpotifyAppRemote) {
                appRemote = remote
                if (uri != null) remote.play(uri) else remote.resume()
            }

            override fun onFailure(error: Throwable) {
                Log.w(TAG, "Music app connection failed", error)
            }
        })
    }

    fun play(uri: String) {
        appRemote?.play(uri)
    }

    fun disconnect() {
        SpotifyAppRemote.disconnect(appRemote)
        appRemote = null
    }

    companion object {
        private const val TAG = "SpotifyRemoteController"
        const val CLIENT_ID = "adidas-headphones"
    }
}
