/*
 * Both checks use equals, so a row whose contents change is diffed as a removal plus an insertion,
 * not an in-place update.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton

import androidx.recyclerview.widget.DiffUtil
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABLegendRow

object LegendRowDiffCallback : DiffUtil.ItemCallback<ABLegendRow>() {
    override fun areItemsTheSame(oldItem: ABLegendRow, newItem: ABLegendRow): Boolean =
        oldItem == newItem

    override fun areContentsTheSame(oldItem: ABLegendRow, newItem: ABLegendRow): Boolean =
        oldItem == newItem
}
