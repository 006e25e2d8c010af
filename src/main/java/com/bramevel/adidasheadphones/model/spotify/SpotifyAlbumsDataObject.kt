/*
 * Wraps a Gson-parsed page of saved Spotify albums and maps each entry to an album MediaItem.
 */
package com.bramevel.adidasheadphones.model.spotify

import com.google.gson.annotations.SerializedName
import com.bramevel.adidasheadphones.ui.settings.adapters.ActionRowType

class SpotifyAlbumsDataObject(
	@SerializedName("items") private val albumItems: Collection<SavedAlbum>
) : SearchResult() {

	private fun getArtistsString(artists: Collection<Artist>): String {
		if (artists.isEmpty()) {
			return ""
		}
		// Names are joined with joinToString's default ", " separator.
		return artists.joinToString { it.name }
	}

	override fun getItems(): Collection<MediaItem>? =
		when {
			// An empty page yields null rather than an empty list.
			albumItems.isEmpty() -> null
			else -> albumItems.map { album ->
				MediaItem(
					ActionRowType.AlbumRowType,
					album.album.id,
					album.album.name,
					album.album.uri,
					album.album.images,
					getArtistsString(album.album.artists)
				)
			}
		}
}
