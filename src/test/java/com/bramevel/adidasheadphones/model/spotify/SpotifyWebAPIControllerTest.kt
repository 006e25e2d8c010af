/*
 * Tests SpotifyWebAPIController against the fake Spotify Web API held by the test application.
 * Playlists, albums and followed artists arrive as paged LiveData. loadAll keeps idling the main
 * looper and asking for the item at the end of the list until the whole library has loaded. A
 * second test checks that the profile name is emitted and that an expired token gets no data
 * source.
 */
package com.bramevel.adidasheadphones.model.spotify

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.bramevel.adidasheadphones.TestConnectionServiceApplication
import com.bramevel.adidasheadphones.ui.settings.adapters.ActionRowType
import com.bramevel.adidasheadphones.utils.AuthToken
import com.bramevel.adidasheadphones.utils.currentTimeSeconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SpotifyWebAPIControllerTest {
    private val server = TestConnectionServiceApplication.spotifyWebApi
    private val controller = SpotifyWebAPIController()
    /**
     * The token is valid for one hour from now; the second test builds one that expired a second
     * ago.
     */
    private val token = AuthToken("token-1", currentTimeSeconds() + 3600)

    /**
     * Scrolls to the end of the paged list until it holds [count] items, the size of the library
     * the service holds; pages come back from the service as slowly as the machine is busy.
     */
    private fun loadAll(liveData: LiveData<PagedList<MediaItem>>, count: Int): List<MediaItem> {
        var list: PagedList<MediaItem>? = null
        // The observer stays attached for the rest of the test so the paged list keeps loading.
        liveData.observeForever { list = it }
        val deadline = System.currentTimeMillis() + 30000
        while ((list?.size ?: 0) < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // Asking for the last loaded index makes the paged list fetch the next page. An empty
            // list is skipped, since the first page has not arrived yet.
            list?.takeIf { it.isNotEmpty() }?.let { it.loadAround(it.size - 1) }
            Thread.sleep(20)
        }
        // snapshot copies what is loaded now. If the deadline passes first, the list comes back
        // short and the size check fails.
        return list?.snapshot().orEmpty()
    }

    @Test
    fun playlistsAlbumsAndArtistsArePagedFromTheService() {
        val playlists = loadAll(controller.getData(token, ActionRowType.PlaylistRowType)!!.pagedList, server.playlists.size)
        assertEquals(45, playlists.size)
        // The last playlist's uri and description are compared as the fake service returns them.
        assertEquals("spotify:playlist:pl45" to "135", playlists.last().uri to playlists.last().description)
        val albums = loadAll(controller.getData(token, ActionRowType.AlbumRowType)!!.pagedList, server.albums.size)
        assertEquals(25, albums.size)
        assertEquals("Artist 1, Artist 2", albums.first().description)
        val artists = loadAll(controller.getData(token, ActionRowType.ArtistRowType)!!.pagedList, server.artists.size)
        assertEquals((1..30).map { "ar$it" }, artists.map { it.id })
        // A follow-up artists request carries after=ar20, the ID of an artist that ends an earlier
        // page, so followed artists are paged by cursor.
        assertEquals(true, server.requests.any { it.startsWith("me/following?type=artist&after=ar20") })
    }

    @Test
    fun profileIsLoadedAndAnExpiredTokenIsRefused() {
        // The test observer is attached before the load, so the name emitted afterwards is
        // captured.
        val names = controller.tokenSubject.test()
        controller.loadUserData("token-1")
        // Retrofit answers on the main thread, as on Android.
        names.awaitCount(1, { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }, 30000)
        names.assertValue("Runner")
        // A token whose expiry is one second in the past gives null instead of a data source.
        assertNull(controller.getData(AuthToken("token-1", currentTimeSeconds() - 1), ActionRowType.PlaylistRowType))
    }
}
