/*
 * Tracks a bound BLE service and the saved Spotify token for the app-connections screen.
 * Construction starts watching the service status right away. Each connected status re-reads
 * spotifyService from the service's Spotify controller. Separately, refreshSpotifyState turns the
 * stored token into a state for the single Spotify row, and onCleared ends the status
 * subscription.
 */
package com.bramevel.adidasheadphones.ui.settings.appConnections.viewmodels

import android.app.Application
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.AndroidViewModel
import com.bramevel.adidasheadphones.utils.isValid
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.settings.appconnections.ConnectionsType
import com.bramevel.adidasheadphones.service.spotify.SpotifyRemoteController
import com.bramevel.adidasheadphones.ui.settings.adapters.AppConnectionsRow
import com.bramevel.adidasheadphones.ui.settings.adapters.AppConnectionState
import connection.BleConnectionController
import io.reactivex.disposables.Disposable

@StabilityInferred(parameters = 0)
class AppConnectionsViewModel(val context: Application) : AndroidViewModel(context) {

    private val bleServiceManager = BleConnectionController(context)
    private var preferences = CommonPreferences(context)

    /**
     * A fixed list with one entry; refreshSpotifyState only updates the row whose type is SPOTIFY.
     */
    val connections: List<AppConnectionsRow> = listOf(
        AppConnectionsRow(ConnectionsType.SPOTIFY, "Spotify", R.drawable.ic_spotify),
    )

    private var serviceStateDisposable: Disposable? = null
    private var pendingDisposable: Disposable? = null

    var spotifyService: SpotifyRemoteController? = null

    init {
        observeServiceConnection()
    }

    private fun bindSpotifyService() {
        // This is null while the controller has no service, and a later connected status reads it
        // again.
        spotifyService = bleServiceManager.getService()?.spotifyController
    }

    private fun observeServiceConnection() {
        serviceStateDisposable = bleServiceManager.observeServiceStatus()
            .subscribe { isConnected ->
                onServiceConnectionChanged(isConnected)
            }
    }

    private fun onServiceConnectionChanged(isConnected: Boolean) {
        // A disconnected status leaves any earlier spotifyService reference in place.
        if (isConnected) {
            bindSpotifyService()
        }
    }

    private fun disposeSubscriptions() {
        pendingDisposable?.dispose()
        serviceStateDisposable?.dispose()
    }

    private fun getConnectionState(): AppConnectionState {
        val spotifyToken = preferences.getSpotifyToken()

        // The null check comes first; a token that is empty or past its expiry is not valid. For example, no token
        // gives DISCONNECTED and a saved but expired token gives REFRESH_NEEDED.
        return when {
            spotifyToken == null -> AppConnectionState.DISCONNECTED
            !isValid(spotifyToken) -> AppConnectionState.REFRESH_NEEDED
            else -> AppConnectionState.CONNECTED
        }
    }

    fun refreshSpotifyState() {
        // If there is no SPOTIFY row, or the row has no connectionStateSource, the call does
        // nothing.
        connections.firstOrNull { it.type == ConnectionsType.SPOTIFY }
            ?.connectionState
            ?.setValue(getConnectionState())
    }

    override fun onCleared() {
        disposeSubscriptions()
    }
}
