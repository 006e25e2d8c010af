/*
 * Stands in for MPAndroidChart's components: axes, description, legend and the marker view shown
 * at a highlighted entry — the members the app's solar history chart sets.
 */
package com.github.mikephil.charting.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

open class ComponentBase {
    var enabledOn = true
    var textColor = Color.BLACK
    /**
     * Unlike the library, which clamps the size to 6–24 and converts dp to pixels, this keeps the
     * raw value.
     */
    var textSize = 10f
    var typeface: Typeface? = null
    var xOffset = 5f
    var yOffset = 5f

    fun setEnabled(enabled: Boolean) { enabledOn = enabled }
}

open class AxisBase : ComponentBase() {
    @JvmField var mEntries = FloatArray(0)
    @JvmField var mCenteredEntries = FloatArray(0)
    @JvmField var mEntryCount = 0
    var axisMaximum = Float.NaN
    var axisMinimum = Float.NaN
    var valueFormatter: ValueFormatter? = null
    var gridColor = Color.GRAY
    var axisLineColor = Color.GRAY
    var gridLineWidth = 1f
    var labelCount = 6
    var forceLabelsOn = false
    var drawGridLinesOn = true
    var drawAxisLineOn = true
    var drawLabelsOn = true
    var drawZeroLineOn = false
    var centerAxisLabelsOn = false
    var gridDash: FloatArray? = null

    fun setDrawGridLines(draw: Boolean) { drawGridLinesOn = draw }
    fun setDrawAxisLine(draw: Boolean) { drawAxisLineOn = draw }
    fun setDrawLabels(draw: Boolean) { drawLabelsOn = draw }
    fun setDrawZeroLine(draw: Boolean) { drawZeroLineOn = draw }
    fun setCenterAxisLabels(center: Boolean) { centerAxisLabelsOn = center }
    /**
     * The library clamps count to 2–25; this stub keeps any count.
     */
    fun setLabelCount(count: Int, force: Boolean) { labelCount = count; forceLabelsOn = force }
    fun enableGridDashedLine(lineLength: Float, spaceLength: Float, phase: Float) { gridDash = floatArrayOf(lineLength, spaceLength, phase) }
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }
    var position = XAxisPosition.TOP
}

class YAxis : AxisBase() {
    enum class AxisDependency { LEFT, RIGHT }
}

class Description : ComponentBase()

class Legend : ComponentBase()

/** A view laid out from a layout resource and drawn next to the highlighted entry. */
open class MarkerView(context: Context, layoutResource: Int) : RelativeLayout(context) {
    private val offset = MPPointF(0f, 0f)
    private var chart: Chart<*>? = null
    /**
     * Throws when no chart is set, where the library returns null.
     */
    val chartView: Chart<*>
        get() = chart!!

    init {
        LayoutInflater.from(context).inflate(layoutResource, this)
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        layout(0, 0, measuredWidth, measuredHeight)
    }

    open fun setChartView(chart: Chart<*>?) { this.chart = chart }

    fun setOffset(x: Float, y: Float) { offset.x = x; offset.y = y }

    /**
     * The library moves this offset to keep the marker inside the chart; here it comes back
     * unchanged.
     */
    open fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF = MPPointF(offset.x, offset.y)

    open fun refreshContent(e: Entry, highlight: Highlight) {
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        layout(0, 0, measuredWidth, measuredHeight)
    }

    fun draw(canvas: Canvas, posX: Float, posY: Float) {
        val o = getOffsetForDrawingAtPoint(posX, posY)
        val save = canvas.save()
        canvas.translate(posX + o.x, posY + o.y)
        draw(canvas)
        canvas.restoreToCount(save)
    }
}
