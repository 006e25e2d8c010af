/*
 * Shows ABData rows in a RecyclerView, diffed by the companion callback. A single switch
 * sets every row to enabled or disabled. Clicking a row first stores the item in the CAViewModel
 * and then calls handleNavigationEvent with the item's type. Because of that order, the view model
 * already holds the selection when the navigation callback runs.
 */
package com.bramevel.adidasheadphones.ui.settings.adapters

import android.annotation.SuppressLint
import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.ListItemCustomActionBinding
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABType
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABData
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.CAViewModel

class ActionButtonAdapter(
    val app: Application,
    val caViewModel: CAViewModel,
    val handleNavigationEvent: (ABType) -> Unit
) : ListAdapter<ABData, ActionButtonAdapter.ActionButtonViewHolder>(Companion) {

    /**
     * One flag shared by every row and read on each bind. A change shows only after the rebind
     * that setEnabled triggers.
     */
    private var enabled = true

    init {
        // Ids come from getItemId, which returns the position. The row at position 3 always has id
        // 3, whatever data sits there.
        setHasStableIds(true)
    }

    /**
     * Both checks use equals. Any changed item therefore counts as a removal plus an insertion,
     * not an in-place update.
     */
    companion object : DiffUtil.ItemCallback<ABData>() {
        override fun areItemsTheSame(
            oldItem: ABData,
            newItem: ABData
        ) = oldItem == newItem

        override fun areContentsTheSame(
            oldItem: ABData,
            newItem: ABData
        ) = oldItem == newItem
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        // Rebinds every row, because the flag changes the look of all rows at once.
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int) = position.toLong()

    override fun onBindViewHolder(holder: ActionButtonViewHolder, position: Int) =
        holder.binding.run {
            val item = getItem(position)
            rootLayout.isEnabled = enabled
            Sydalio.setTextValue(title, Sydalio.getStringForView(app.resources, item.getSideLabelRes()))
            // The description gets longPressLabelRes while enabled. When disabled, it gets the
            // ab_touch_controls_toggle_action_none string instead, whatever the item is.
            Sydalio.setTextValue(
                description,
                Sydalio.getStringForView(
                    app.resources,
                    if (enabled) item.getLongPressLabelRes() else R.string.ab_touch_controls_toggle_action_none
                )
            )
            // The icon is not switched by the enabled flag, so it shows the item's
            // longPressIconRes either way.
            arrowIcon.setImageResource(item.getLongPressIconRes())
            // The listener is replaced on each bind, so a recycled view always reports the item
            // now at its position.
            root.setOnClickListener { onItemClick(item, it) }
        }

    private fun onItemClick(item: ABData, view: View) {
        caViewModel.selectAbData(item)
        handleNavigationEvent(item.abType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionButtonViewHolder =
        ActionButtonViewHolder(
            ListItemCustomActionBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    class ActionButtonViewHolder(
        val binding: ListItemCustomActionBinding
    ) : RecyclerView.ViewHolder(binding.root)
}
