/*
 * Wraps an album nested under the "album" key of a saved-album entry.
 */
package com.bramevel.adidasheadphones.model.spotify

import com.google.gson.annotations.SerializedName

class SavedAlbum(
    @SerializedName("album") val album: Album
)
