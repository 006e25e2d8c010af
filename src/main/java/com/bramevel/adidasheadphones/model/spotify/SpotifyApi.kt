/*
 * Retrofit endpoints for the signed-in user's saved albums, playlists, followed artists and
 * profile. Every call takes the full Authorization header value, such as the string built by
 * bearerToken, and returns a Call that has not yet run.
 */
package com.bramevel.adidasheadphones.model.spotify

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface SpotifyApi {
    @GET("me/albums")
    open fun getAlbums(
        @Header("Authorization") value: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): Call<SpotifyAlbumsDataObject>

    @GET("me/playlists")
    fun getPlaylists(
        @Header("Authorization") value: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): Call<PlaylistSearchResult>

    /**
     * A null afterId leaves the after query parameter out of the request.
     */
    @GET("me/following?type=artist")
    fun getUserArtists(
        @Header("Authorization") value: String,
        @Query("after") afterId: String? = null,
        @Query("limit") limit: Int
    ): Call<ArtistSearchResult>

    @GET("me")
    fun getUserData(
        @Header("Authorization") value: String
    ): Call<UserProfile>
}
