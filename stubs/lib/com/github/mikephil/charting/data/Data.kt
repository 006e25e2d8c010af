/*
 * Stands in for MPAndroidChart's data classes: entries, data sets (line style, fill, lookup by x)
 * and the chart data holding them.
 */
package com.github.mikephil.charting.data

import android.graphics.Color
import android.graphics.drawable.Drawable
import kotlin.math.abs

open class Entry(var x: Float, var y: Float) {
    var data: Any? = null
    var icon: Drawable? = null

    constructor(x: Float, y: Float, data: Any?) : this(x, y) { this.data = data }
}

open class DataSet<T : Entry>(val entries: List<T>, val label: String) {
    enum class Rounding { UP, DOWN, CLOSEST }

    fun getEntryCount() = entries.size

    fun getEntryForIndex(index: Int): T = entries[index]

    /** The index of the entry nearest to x (ties go by y), or -1 for an empty set. */
    fun getEntryIndex(xValue: Float, closestToY: Float, rounding: Rounding): Int {
        if (entries.isEmpty()) return -1
        // Scans every entry, so the order of entries does not matter; the library binary-searches
        // on x and expects entries sorted by x.
        val candidates = when (rounding) {
            Rounding.UP -> entries.indices.filter { entries[it].x >= xValue }.ifEmpty { listOf(entries.lastIndex) }
            Rounding.DOWN -> entries.indices.filter { entries[it].x <= xValue }.ifEmpty { listOf(0) }
            Rounding.CLOSEST -> entries.indices.toList()
        }
        return candidates.minWith(compareBy({ abs(entries[it].x - xValue) }, { abs(entries[it].y - closestToY) }))
    }
}

class LineDataSet(entries: List<Entry>, label: String) : DataSet<Entry>(entries, label) {
    var color = Color.BLUE
    var lineWidth = 1f
    var circleColor = Color.BLUE
    var drawFilledOn = false
    var fillDrawable: Drawable? = null
    var drawCirclesOn = true
    var drawCircleHoleOn = true
    var drawValuesOn = true
    var drawIconsOn = true
    var highlightEnabledOn = true
    var drawHorizontalHighlightIndicatorOn = true
    var drawVerticalHighlightIndicatorOn = true

    fun setDrawFilled(filled: Boolean) { drawFilledOn = filled }
    fun setDrawCircles(draw: Boolean) { drawCirclesOn = draw }
    fun setDrawCircleHole(draw: Boolean) { drawCircleHoleOn = draw }
    fun setDrawValues(draw: Boolean) { drawValuesOn = draw }
    fun setDrawIcons(draw: Boolean) { drawIconsOn = draw }
    fun setHighlightEnabled(enabled: Boolean) { highlightEnabledOn = enabled }
    fun setDrawHorizontalHighlightIndicator(draw: Boolean) { drawHorizontalHighlightIndicatorOn = draw }
    fun setDrawVerticalHighlightIndicator(draw: Boolean) { drawVerticalHighlightIndicatorOn = draw }
}

open class ChartData<T : DataSet<out Entry>>(val dataSets: List<T>) {
    fun getDataSetByIndex(index: Int): T = dataSets[index]
    fun getDataSetCount() = dataSets.size
}

class LineData(vararg sets: LineDataSet) : ChartData<LineDataSet>(sets.toList())
