/*
 * Gson model of an album; each field is filled from the JSON key named in its annotation, and
 * artists stays a plain Collection<Artist> on the JVM side.
 */
package com.bramevel.adidasheadphones.model.spotify

import com.google.gson.annotations.SerializedName

class Album(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("uri") val uri: String,
    @SerializedName("images") val images: ArrayList<Image>,
    @SerializedName("artists") val artists: @JvmSuppressWildcards Collection<Artist>
)
