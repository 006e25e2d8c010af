/*
 * Adds a gap under every list row except the last and paints the divider drawable into that gap,
 * using the drawable's intrinsic height for both the gap and the line. getItemOffsets reserves the
 * space and onDraw fills it, and a null drawable turns both off.
 */
package com.bramevel.adidasheadphones.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bramevel.adidasheadphones.R
import kotlin.math.roundToInt

/**
 * Draws a line below each item in a list.
 */
open class DividerItemDecoration(private val divider: Drawable?) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The last item is found by comparing its adapter position with the state's item count.
        if (divider == null || parent.getChildAdapterPosition(view) == state.itemCount - 1) {
            // No divider or this is the last item.
            outRect.setEmpty()
        } else {
            // Offset the bottom of the item to make room for the divider underneath it.
            outRect.set(0, 0, 0, divider.intrinsicHeight)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (divider == null) {
            return
        }

        canvas.save()
        val left: Int
        val right: Int
        // With clipToPadding, the divider spans only the padded area and the canvas is clipped so
        // nothing is drawn into the padding.
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            canvas.clipRect(left, parent.paddingTop,
                    right, parent.height - parent.paddingBottom)
        } else {
            left = 0
            right = parent.width
        }
        // For each item in the list except the last one, draw a divider underneath the item.
        (0 until parent.childCount - 1).forEach {
            parent.getChildAt(it).apply {
                val bounds = Rect()
                parent.getDecoratedBoundsWithMargins(this, bounds)
                // Adding translationY keeps the divider attached to a row while the row animates.
                // Example: a decorated bottom of 300 and a 2px divider give bounds from 298 to
                // 300, inside the gap reserved by getItemOffsets.
                val bottom = bounds.bottom + translationY.roundToInt()
                val top = bottom - divider.intrinsicHeight
                divider.setBounds(left, top, right, bottom)
                divider.draw(canvas)
            }
        }
        canvas.restore()
    }

    /**
     * ContextCompat.getDrawable can return null, in which case the decoration reserves no space
     * and draws nothing.
     */
    constructor(context: Context) : this(ContextCompat.getDrawable(context, R.drawable.standard_list_row_divider))
}
