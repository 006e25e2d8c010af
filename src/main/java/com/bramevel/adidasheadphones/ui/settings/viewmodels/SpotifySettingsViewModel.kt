/*
 * The Spotify side of the settings screens, written from its callers: the login (started here,
 * its result stored by SettingsActivity through storeSpotifyToken), the user's name from the Web
 * API, the paged playlists, artists or albums of the chosen content type, and the entry picked for
 * an action-button gesture, which commitSelectedAction stores in CommonPreferences for the
 * connected device (per earbud when an earbud number is given).
 */
package com.bramevel.adidasheadphones.ui.settings.viewmodels

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.paging.PagedList
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionSettingRow
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionType
import com.bramevel.adidasheadphones.model.spotify.MediaItem
import com.bramevel.adidasheadphones.model.spotify.NetworkFetchingState
import com.bramevel.adidasheadphones.model.spotify.PagedData
import com.bramevel.adidasheadphones.model.spotify.SpotifyWebAPIController
import com.bramevel.adidasheadphones.service.spotify.GestureAction
import com.bramevel.adidasheadphones.ui.settings.adapters.ActionRowType
import com.bramevel.adidasheadphones.utils.AuthToken
import com.bramevel.adidasheadphones.utils.isValid
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils
import com.spotify.sdk.android.auth.AuthorizationClient
import com.spotify.sdk.android.auth.AuthorizationRequest
import com.spotify.sdk.android.auth.AuthorizationResponse
import connection.BleConnectionController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class SpotifySettingsViewModel(application: Application) : AndroidViewModel(application) {

    /** The request code of the login activity, matched in SettingsActivity.onActivityResult. */
    val requestCode = 1337

    private val preferences = CommonPreferences(application)
    private val webApi = SpotifyWebAPIController()
    private val connectionController = BleConnectionController(application)

    /** True once a login result has been stored. */
    val connectionState = MutableLiveData<Boolean>()

    val userName = MutableLiveData<String>()

    /** The content type whose entries are listed. */
    val selectedAction = MutableLiveData<ActionRowType>()

    private val pagedData: LiveData<PagedData<MediaItem>?> =
        selectedAction.switchMap { type -> MutableLiveData<PagedData<MediaItem>?>(webApi.getData(preferences.getSpotifyToken(), type)) }

    val pagedEntries: LiveData<PagedList<MediaItem>> =
        pagedData.switchMap { it?.pagedList ?: MutableLiveData<PagedList<MediaItem>>() }

    val fetchingState: LiveData<NetworkFetchingState> =
        pagedData.switchMap { it?.fetchingState ?: MutableLiveData(NetworkFetchingState.ERROR) }

    private var pickedItem: MediaItem? = null
    private var pickedGesture: ABUtils.GestureType? = null
    private var pickedButton: ABUtils.ABNumber? = null

    private val userNameDisposable: Disposable = webApi.tokenSubject
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ userName.value = it }, { })

    fun launchSpotifyLogin(activity: Activity) {
        val context = getApplication<Application>()
        val request = AuthorizationRequest.Builder(
            context.getString(R.string.spotify_client_id),
            AuthorizationResponse.Type.TOKEN,
            context.getString(R.string.spotify_redirect_uri)
        ).setScopes(arrayOf("user-read-private", "playlist-read-private", "user-follow-read", "user-library-read"))
            .build()
        AuthorizationClient.openLoginActivity(activity, requestCode, request)
    }

    fun storeSpotifyToken(token: AuthToken) {
        preferences.saveSpotifyToken(token)
        preferences.setSpotifyDidUserAuthorize(true)
        connectionState.value = true
    }

    /** Reads the user's name with the stored token; the name arrives in userName. */
    fun refreshAccessToken() {
        val token = preferences.getSpotifyToken()
        if (isValid(token)) {
            webApi.loadUserData(token!!.value)
        }
    }

    /** Lists the entries of the Spotify content type this action row stands for. */
    fun selectAction(rowId: ABActionSettingRow.RowId) {
        when (rowId) {
            ABActionSettingRow.RowId.SPOTIFY_PLAYLIST -> selectedAction.value = ActionRowType.PlaylistRowType
            ABActionSettingRow.RowId.SPOTIFY_ARTIST -> selectedAction.value = ActionRowType.ArtistRowType
            ABActionSettingRow.RowId.SPOTIFY_ALBUM -> selectedAction.value = ActionRowType.AlbumRowType
            else -> {}
        }
    }

    /** Remembers the picked entry for a gesture, of one earbud when abNumber is given. */
    fun selectSpotifyItem(item: MediaItem, gestureType: ABUtils.GestureType?, abNumber: ABUtils.ABNumber?) {
        pickedItem = item
        pickedGesture = gestureType
        pickedButton = abNumber
    }

    /** The action the picked entry sets, by its content type. */
    fun getActionType(): ABActionType = when (pickedItem?.type ?: selectedAction.value) {
        ActionRowType.ArtistRowType -> ABActionType.SPOTIFY_ARTIST
        ActionRowType.AlbumRowType -> ABActionType.SPOTIFY_ALBUM
        else -> ABActionType.SPOTIFY_PLAYLIST
    }

    /** Stores the picked entry for its gesture on the connected device, once. */
    fun commitSelectedAction() {
        val item = pickedItem ?: return
        val gesture = pickedGesture ?: return
        val deviceId = connectionController.getConnectedDevice()?.deviceId ?: return
        val action = GestureAction(item.name, item.uri)
        val button = pickedButton
        if (button == null) {
            preferences.feedSpotifyData(deviceId, gesture, action)
        } else {
            preferences.feedMultipleSpotifyData(deviceId, button, gesture, action)
        }
        pickedItem = null
    }

    override fun onCleared() {
        userNameDisposable.dispose()
    }
}
