/*
 * Reads an artist search response and converts its artists into ArtistRowType MediaItems.
 */
package com.bramevel.adidasheadphones.model.spotify

import com.google.gson.annotations.SerializedName
import com.bramevel.adidasheadphones.ui.settings.adapters.ActionRowType.ArtistRowType

class ArtistSearchResult(
    @SerializedName("artists") private val artists: ArtistItems?
) : SearchResult() {

    /**
     * A missing artists object or items list yields null, while an empty items list yields an
     * empty collection.
     */
    override fun getItems(): Collection<MediaItem>? {
        return artists?.items?.map { MediaItem(ArtistRowType, it.id, it.name, it.uri, it.images) }
    }
}
