/*
 * Gson model for one image entry, with its size and URL.
 */
package com.bramevel.adidasheadphones.model.spotify

import com.google.gson.annotations.SerializedName

class Image(
    @SerializedName("height") val height: Int,
    @SerializedName("width") val width: Int,
    @SerializedName("url") val url: String
)
