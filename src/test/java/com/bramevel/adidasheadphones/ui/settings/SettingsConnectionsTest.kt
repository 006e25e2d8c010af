/*
 * Follows the music-service login from the app connections list. Tapping connect starts an
 * activity for a result, and the test answers it with an authorization response built from a
 * redirect URI. It then checks the stored token and the return to the connections list. A second
 * tap must open the connected screen, which fills in the user name from the web API.
 */
package com.bramevel.adidasheadphones.ui.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.spotify.sdk.android.auth.AuthorizationResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingsConnectionsTest : SettingsScreenHost() {
    @Test
    fun theMusicServiceLoginIsStoredAndTheUserNameComesFromTheWebApi() {
        val activity = open(0)
        activity.click("APP CONNECTIONS")
        activity.click("Spotify")
        assertEquals(R.id.connectSpotifyFragment, activity.selectedItem)
        activity.screen.requireView().findViewById<android.view.View>(R.id.buttonConnectSpotify).performClick()
        val login = shadowOf(activity).nextStartedActivityForResult
        // The login activity answers with the token of its redirect URI.
        val response = AuthorizationResponse.fromUri(Uri.parse("adidasheadphones://callback#access_token=token-1&token_type=Bearer&expires_in=3600"))
        // The result is delivered against the intent that was started, so it reaches the request
        // the screen made; the response is nested in a bundle inside the extra.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
            Intent().putExtra("EXTRA_AUTH_RESPONSE", Bundle().apply { putParcelable("response", response) }))
        idle()
        assertEquals("token-1", CommonPreferences(app).getSpotifyToken()!!.value)
        assertEquals(R.id.appConnectionFragment, activity.selectedItem)
        assertTrue(activity.texts().contains("Connected"))

        activity.click("Spotify")
        assertEquals(R.id.connectedSpotifyFragment, activity.selectedItem)
        // The name shows up some time after the screen opens, so it is polled for rather than
        // asserted at once.
        waitFor("user name") { "Runner" in activity.texts() }
    }
}
