/*
 * Gson model of an artist; ArtistSearchResult copies its id, name, uri and images into a
 * MediaItem.
 */
package com.bramevel.adidasheadphones.model.spotify

import com.google.gson.annotations.SerializedName

class Artist(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("images") val images: ArrayList<Image>,
    @SerializedName("uri") val uri: String
)
