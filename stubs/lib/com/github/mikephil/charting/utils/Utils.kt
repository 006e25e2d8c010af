/*
 * Stands in for MPAndroidChart's utils (the library is not on the registries this build reaches):
 * a point, the chart's content area and touch matrix, and the value-to-pixel transformer.
 */
package com.github.mikephil.charting.utils

import android.graphics.Matrix
import android.graphics.RectF

class MPPointF(@JvmField var x: Float, @JvmField var y: Float)

class ViewPortHandler {
    val contentRect = RectF()
    val matrixTouch = Matrix()
}

/** Maps values to pixels inside the content area for the given value ranges. */
class Transformer(private val viewPortHandler: ViewPortHandler) {
    var xMin = 0f; var xMax = 1f; var yMin = 0f; var yMax = 1f

    fun pixelX(x: Float): Float = viewPortHandler.contentRect.run { left + width() * ratio(x, xMin, xMax) }
    fun pixelY(y: Float): Float = viewPortHandler.contentRect.run { bottom - height() * ratio(y, yMin, yMax) }
    fun valueX(px: Float): Float = viewPortHandler.contentRect.run { xMin + (px - left) / width().coerceAtLeast(1f) * (xMax - xMin) }

    private fun ratio(v: Float, min: Float, max: Float) = if (max > min) (v - min) / (max - min) else 0f
}
