/*
 * Holds the items list nested under the artists key of a search response.
 */
package com.bramevel.adidasheadphones.model.spotify

import com.google.gson.annotations.SerializedName

class ArtistItems(
    @SerializedName("items") val items: @JvmSuppressWildcards Collection<Artist>
)
