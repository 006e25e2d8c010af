/*
 * Shared row model that every list shows, whatever its source; type tells which row kind it is.
 */
package com.bramevel.adidasheadphones.model.spotify

import com.google.gson.annotations.SerializedName
import com.bramevel.adidasheadphones.ui.settings.adapters.ActionRowType

class MediaItem(
    @SerializedName("type") val type: ActionRowType,
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("uri") val uri: String,
    @SerializedName("images") val images: ArrayList<Image>,
    @SerializedName("description") val description: String? = null
)
