/*
 * Holds a playlist's track count, which PlaylistSearchResult shows as the item description.
 */
package com.bramevel.adidasheadphones.model.spotify

import com.google.gson.annotations.SerializedName

class TracksInfo(
    @SerializedName("total") val total: Int
)
