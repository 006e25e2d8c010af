/*
 * Binds paged MediaItem entries into a list, diffed by spotifyDiffCallback, and passes the tapped
 * item to handleItemClick. Each row shows the item's name, a description and its first image,
 * loaded with Glide.
 */
package com.bramevel.adidasheadphones.ui.settings.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.bumptech.glide.Glide
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.ListItemSpotifyPlaylistBinding
import com.bramevel.adidasheadphones.model.spotify.MediaItem

class SpotifyItemAdapter(
    val handleItemClick: (MediaItem) -> Unit
) : PagedListAdapter<MediaItem, SpotifyItemAdapter.SpotifyViewHolder>(spotifyDiffCallback) {
    override fun onBindViewHolder(holder: SpotifyViewHolder, position: Int) {
        // getItem returns null for placeholders that have not loaded yet. In that case this bind
        // changes nothing in the row.
        getItem(position)?.run {
            Sydalio.setTextValue(holder.binding.title, name)
            // this@run refers to the MediaItem itself, not the binding.
            holder.binding.root.setOnClickListener { handleItemClick(this@run) }
            Sydalio.setTextValue(
                holder.binding.description,
                if (this.type == ActionRowType.PlaylistRowType) {
                    Sydalio.getFormattedStringForView(
                        holder.binding.root.context,
                        R.string.and_spotify_playlists_number_of_songs,
                        description
                    )
                } else {
                    description
                }
            )
            // When images is empty, no load is started and the image view is cleared for this
            // item. Otherwise only the first image's url is loaded.
            if (images.isNotEmpty()) {
                Glide.with(holder.binding.root)
                    .load(images[0].url)
                    .into(holder.binding.image)
            } else {
                Glide.with(holder.binding.root).clear(holder.binding.image)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpotifyViewHolder =
        SpotifyViewHolder(
            ListItemSpotifyPlaylistBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    class SpotifyViewHolder(
        val binding: ListItemSpotifyPlaylistBinding
    ) : RecyclerView.ViewHolder(binding.root)
}
