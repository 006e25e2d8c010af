/*
 * Shows legend rows in a RecyclerView, diffing them with LegendRowDiffCallback and submitting the
 * constructor's list once at creation. Each bind hands the row to data binding and tints its icon
 * by whether gestures are enabled. Only gesture-enabled rows get listeners, and those forward
 * every touch event to onTouchRow.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.CustomActionsLegendRowBinding
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABLegendRow

class CustomActionsLegendAdapter(
    list: ArrayList<ABLegendRow>,
    val onTouchRow: (ABLegendRow, MotionEvent) -> Unit,
) : ListAdapter<ABLegendRow, CustomActionsLegendAdapter.LegendViewHolder>(
    LegendRowDiffCallback
) {

    init {
        submitList(list)
    }

    private fun onLegendClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // NO-OP
    }

    private fun onLegendTouch(row: ABLegendRow, @Suppress(
        "UNUSED_PARAMETER"
    ) view: View?, event: MotionEvent): Boolean {
        onTouchRow(row, event)
        // Returning false leaves the event unconsumed, so the view's normal touch handling still
        // runs after the callback has seen it.
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: LegendViewHolder, position: Int) {
        val row = getItem(position)
        with(holder.binding as CustomActionsLegendRowBinding) {
            legendRow = row
            if (row.isGestureEnabled) {
                // Setting a click listener makes the container clickable, so it keeps receiving
                // the move and up events after the down.
                legendContainer.setOnClickListener(::onLegendClick)
                legendContainer.setOnTouchListener { view, motionEvent ->
                    onLegendTouch(row, view, motionEvent)
                }
            } else {
                legendContainer.setOnClickListener(null)
                legendContainer.setOnTouchListener(null)
            }
            val legendColor =
                if (row.isGestureEnabled) R.color.ab_action_legend_gesture_enabled else
                    R.color.ab_action_legend_gesture_disabled
            legendIcon.setColorFilter(ContextCompat.getColor(legendIcon.context, legendColor))
            // Applies legendRow at once so the row shows the current item before layout, not on a
            // later frame.
            executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LegendViewHolder {
        val binding =
            CustomActionsLegendRowBinding.inflate(LayoutInflater.from(parent.context),
                parent,
                false)
        return LegendViewHolder(binding)
    }

    /**
     * The binding is typed as ViewDataBinding, so onBindViewHolder must cast it back to
     * CustomActionsLegendRowBinding.
     */
    class LegendViewHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)
}
