/*
 * Diff rules for paged MediaItem lists: an equal name means the same item, and an equal uri means
 * unchanged contents.
 */
package com.bramevel.adidasheadphones.ui.settings.adapters

import androidx.recyclerview.widget.DiffUtil
import com.bramevel.adidasheadphones.model.spotify.MediaItem

val spotifyDiffCallback =
    object : DiffUtil.ItemCallback<MediaItem>() {
        // Two entries with the same name but different uris count as one item whose contents
        // changed.
        override fun areItemsTheSame(oldItem: MediaItem, newItem: MediaItem): Boolean =
            oldItem.name == newItem.name

        override fun areContentsTheSame(oldItem: MediaItem, newItem: MediaItem): Boolean =
            oldItem.uri == newItem.uri
    }
