/*
 * Stands in for MPAndroidChart's XAxisRenderer: computes where the x labels go (an even split of
 * the range unless a subclass sets the entries) and draws them under the content area.
 */
package com.github.mikephil.charting.renderer

import android.graphics.Canvas
import android.graphics.Paint
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

open class XAxisRenderer(
    protected val viewPortHandler: ViewPortHandler,
    axis: XAxis,
    protected val transformer: Transformer
) {
    @JvmField protected val mAxis: AxisBase = axis

    open fun computeAxisValues(min: Float, max: Float) {
        val count = mAxis.labelCount.coerceAtLeast(2)
        mAxis.mEntries = FloatArray(count) { min + (max - min) * it / (count - 1) }
        mAxis.mCenteredEntries = mAxis.mEntries
        mAxis.mEntryCount = count
    }

    fun renderAxisLabels(canvas: Canvas, paint: Paint) {
        if (!mAxis.enabledOn || !mAxis.drawLabelsOn) return
        paint.color = mAxis.textColor
        paint.textAlign = Paint.Align.CENTER
        val y = viewPortHandler.contentRect.bottom + paint.textSize + 4f
        for (i in 0 until mAxis.mEntryCount) {
            val value = mAxis.mEntries[i]
            val text = mAxis.valueFormatter?.getFormattedValue(value) ?: value.toString()
            canvas.drawText(text, transformer.pixelX(value), y, paint)
        }
    }
}
