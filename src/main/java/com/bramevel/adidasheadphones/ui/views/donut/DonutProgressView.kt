/*
 * The solar donut on the home screen: a grey ring with the given sections drawn over it as arcs,
 * one after another from the top, each sweeping amount / cap of the ring (all of it at most), in
 * the set direction.
 */
package com.bramevel.adidasheadphones.ui.views.donut

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

class DonutProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var direction = DonutDirection.CLOCKWISE
    private var cap = 1f
    private var sections: List<DonutSection> = emptyList()
    private val strokeWidth = 8f * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = this@DonutProgressView.strokeWidth
    }
    private val bounds = RectF()

    fun setDirection(direction: DonutDirection) {
        this.direction = direction
        invalidate()
    }

    fun setCap(cap: Float) {
        this.cap = cap
        invalidate()
    }

    fun update(sections: List<DonutSection>) {
        this.sections = sections
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = strokeWidth / 2 + paddingLeft
        val size = min(width, height) - 2 * inset
        bounds.set(inset, inset, inset + size, inset + size)
        paint.color = Color.argb(64, 128, 128, 128)
        canvas.drawArc(bounds, 0f, 360f, false, paint)
        val sign = if (direction == DonutDirection.CLOCKWISE) 1f else -1f
        var start = -90f
        for (section in sections) {
            val sweep = 360f * (section.amount / cap).coerceIn(0f, 1f)
            paint.color = section.color
            canvas.drawArc(bounds, start, sign * sweep, false, paint)
            start += sign * sweep
        }
    }
}
