/*
 * Gson model of a playlist; tracks carries only the total count, used as the row description.
 */
package com.bramevel.adidasheadphones.model.spotify

import com.google.gson.annotations.SerializedName

class Playlist(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("uri") val uri: String,
    @SerializedName("images") val images: ArrayList<Image>,
    @SerializedName("tracks") val tracks: TracksInfo
)
