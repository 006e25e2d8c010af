/*
 * Reads a playlist list response and converts each playlist into a PlaylistRowType MediaItem.
 */
package com.bramevel.adidasheadphones.model.spotify

import com.google.gson.annotations.SerializedName
import com.bramevel.adidasheadphones.ui.settings.adapters.ActionRowType.PlaylistRowType

class PlaylistSearchResult(
    @SerializedName("items") private val playlists: @JvmSuppressWildcards Collection<Playlist>
) : SearchResult() {

    /**
     * An empty list returns null rather than an empty collection. Otherwise the track count
     * becomes the description, so a playlist with 12 tracks gets "12".
     */
    override fun getItems(): Collection<MediaItem>? {
        return if (playlists.isEmpty())
            null
        else
            playlists.map {
                MediaItem(
                    PlaylistRowType,
                    it.id,
                    it.name,
                    it.uri,
                    it.images,
                    it.tracks.total.toString()
                )
            }
    }
}
