/*
 * Lists a fixed array of AdidasHeadphones entries, showing each entry's userManualNameId text and
 * passing the tapped entry to handleOnClickEvent. The array is never changed here, so the item
 * count and positions stay as they were passed in.
 */
package com.bramevel.adidasheadphones.ui.settings.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.databinding.ListItemMainSettingsBinding
import com.bramevel.adidasheadphones.model.common.AdidasHeadphones

class HeadphonesListAdapter(
    private val context: AppCompatActivity,
    private val itemList: Array<AdidasHeadphones>,
    val handleOnClickEvent: (AdidasHeadphones) -> Unit
) : RecyclerView.Adapter<HeadphonesListAdapter.HeadphonesViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        // The view type is the enum ordinal, so each distinct entry gets its own type.
        // onCreateViewHolder ignores it and always inflates the same layout.
        return itemList[position].ordinal
    }

    override fun onBindViewHolder(holder: HeadphonesViewHolder, position: Int) =
        holder.binding.run {
            val item = itemList[position]
            Sydalio.setTextValue(titleText, Sydalio.getStringForView(context, item.userManualNameId))
            // The listener is replaced on each bind, so a recycled row always reports the entry
            // now at its position.
            root.setOnClickListener { onItemClicked(item, it) }
        }

    private fun onItemClicked(item: AdidasHeadphones, view: View) {
        handleOnClickEvent(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeadphonesViewHolder =
        HeadphonesViewHolder(
            ListItemMainSettingsBinding.inflateViewInGroup(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    override fun getItemCount() = itemList.size

    class HeadphonesViewHolder(
        val binding: ListItemMainSettingsBinding
    ) : RecyclerView.ViewHolder(binding.root)
}
