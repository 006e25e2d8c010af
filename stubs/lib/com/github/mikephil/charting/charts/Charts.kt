/*
 * Stands in for MPAndroidChart's Chart and LineChart (the library is not on the registries this
 * build reaches): a view that draws its line data sets inside the content area — each line in its
 * colour and width, filled below with its drawable when asked, the x labels from the x-axis
 * renderer, y grid lines and labels from the left axis — and the marker at the highlighted entry.
 */
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Holds a chart's data, viewport, marker and highlighted entry, and draws line data sets onto a
 * canvas. highlightValue stores the highlight, finds its entry through entryFor, and tells the
 * listener either that a value was selected or that nothing was. LineChart's onDraw recomputes the
 * content rect and value ranges on every frame and stores them in the shared transformer, so
 * highlightAt maps a touch using the ranges from the last draw.
 */
abstract class Chart<T : ChartData<*>> @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {
    open var data: T? = null
    val description = Description()
    val legend = Legend()
    val viewPortHandler = ViewPortHandler()
    var marker: MarkerView? = null
    protected var listener: OnChartValueSelectedListener? = null
    protected var highlighted: Highlight? = null
    private var noDataText = "No chart data available."
    protected var touchOn = true

    fun setNoDataText(text: String) { noDataText = text }
    fun setTouchEnabled(enabled: Boolean) { touchOn = enabled }
    fun setOnChartValueSelectedListener(l: OnChartValueSelectedListener?) { listener = l }
    fun notifyDataSetChanged() { requestLayout(); invalidate() }

    /** Highlights the given entry (null clears), telling the listener when asked. */
    fun highlightValue(highlight: Highlight?, callListener: Boolean) {
        highlighted = highlight
        if (callListener) {
            val entry = highlight?.let { entryFor(it) }
            if (highlight == null || entry == null) listener?.onNothingSelected() else listener?.onValueSelected(entry, highlight)
        }
        invalidate()
    }

    protected fun entryFor(h: Highlight): Entry? {
        val set = data?.dataSets?.getOrNull(h.dataSetIndex) ?: return null
        val index = set.getEntryIndex(h.x, h.y, DataSet.Rounding.CLOSEST)
        return if (index < 0) null else set.getEntryForIndex(index)
    }

    protected fun drawNoData(canvas: Canvas, paint: Paint) {
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(noDataText, width / 2f, height / 2f, paint)
    }
}

open class LineChart @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : Chart<LineData>(context, attrs) {
    val xAxis = XAxis()
    val axisLeft = YAxis()
    /**
     * Never drawn in this stub, unlike MPAndroidChart, where the right axis is enabled by default
     * and drawn.
     */
    val axisRight = YAxis()
    private val transformer = Transformer(viewPortHandler)
    private var xAxisRenderer = XAxisRenderer(viewPortHandler, xAxis, transformer)
    private var maxVisibleValueCount = 100
    private var scaleEnabled = true
    private var drawGridBackground = false
    private var gridBackgroundColor = 0
    private val extraOffsets = FloatArray(4)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    /**
     * Stored but never read in this stub, and the same goes for scaleEnabled; in MPAndroidChart
     * they limit value labels and enable pinch zoom.
     */
    fun setMaxVisibleValueCount(count: Int) { maxVisibleValueCount = count }
    fun setScaleEnabled(enabled: Boolean) { scaleEnabled = enabled }
    fun setDrawGridBackground(draw: Boolean) { drawGridBackground = draw }
    fun setGridBackgroundColor(color: Int) { gridBackgroundColor = color }
    fun setExtraOffsets(left: Float, top: Float, right: Float, bottom: Float) {
        extraOffsets[0] = left; extraOffsets[1] = top; extraOffsets[2] = right; extraOffsets[3] = bottom
    }
    /**
     * The which argument is ignored: both axis dependencies get the single transformer, whereas
     * MPAndroidChart keeps separate transformers for the left and right axes.
     */
    fun getTransformer(which: YAxis.AxisDependency): Transformer = transformer
    fun setXAxisRenderer(renderer: XAxisRenderer) { xAxisRenderer = renderer }

    /** Highlights the first data set's entry nearest to the touched x. */
    fun highlightAt(px: Float) {
        val set = data?.dataSets?.firstOrNull() ?: return
        val index = set.getEntryIndex(transformer.valueX(px), 0f, DataSet.Rounding.CLOSEST)
        if (index < 0) return
        val entry = set.getEntryForIndex(index)
        if (highlighted?.x != entry.x) highlightValue(Highlight(entry.x, entry.y, 0), true)
    }

    private fun range(values: List<Float>, min: Float, max: Float): Pair<Float, Float> {
        val lo = if (min.isNaN()) values.minOrNull() ?: 0f else min
        val hi = if (max.isNaN()) values.maxOrNull() ?: 1f else max
        return lo to (if (hi > lo) hi else lo + 1f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val density = resources.displayMetrics.density
        paint.textSize = xAxis.textSize * density
        val lineData = data
        if (lineData == null || lineData.dataSets.all { it.entries.isEmpty() }) {
            paint.color = xAxis.textColor
            return drawNoData(canvas, paint)
        }
        viewPortHandler.contentRect.set(
            extraOffsets[0] * density + if (axisLeft.enabledOn) paint.textSize * 2.5f else 0f,
            extraOffsets[1] * density + paint.textSize,
            width - extraOffsets[2] * density,
            height - extraOffsets[3] * density
        )
        val entries = lineData.dataSets.flatMap { it.entries }
        val (xMin, xMax) = range(entries.map { it.x }, xAxis.axisMinimum, xAxis.axisMaximum)
        val (yMin, yMax) = range(entries.map { it.y }, axisLeft.axisMinimum, axisLeft.axisMaximum)
        transformer.xMin = xMin; transformer.xMax = xMax; transformer.yMin = yMin; transformer.yMax = yMax
        val rect = viewPortHandler.contentRect
        if (drawGridBackground) { paint.color = gridBackgroundColor; canvas.drawRect(rect, paint) }

        if (axisLeft.enabledOn) {
            val count = axisLeft.labelCount.coerceAtLeast(2)
            paint.strokeWidth = axisLeft.gridLineWidth * density
            paint.pathEffect = axisLeft.gridDash?.let { DashPathEffect(floatArrayOf(it[0] * density, it[1] * density), it[2]) }
            for (i in 0 until count) {
                val value = yMin + (yMax - yMin) * i / (count - 1)
                val y = transformer.pixelY(value)
                paint.color = axisLeft.gridColor
                if (axisLeft.drawGridLinesOn) canvas.drawLine(rect.left, y, rect.right, y, paint)
                paint.color = axisLeft.textColor
                paint.textAlign = Paint.Align.RIGHT
                val label = axisLeft.valueFormatter?.getFormattedValue(value) ?: value.toString()
                if (axisLeft.drawLabelsOn) canvas.drawText(label, rect.left - 4f * density, y, paint)
            }
            paint.pathEffect = null
        }
        if (xAxis.enabledOn) {
            xAxisRenderer.computeAxisValues(xMin, xMax)
            xAxisRenderer.renderAxisLabels(canvas, paint)
        }

        for (set in lineData.dataSets) {
            if (set.entries.isEmpty()) continue
            path.reset()
            set.entries.forEachIndexed { i, e ->
                val x = transformer.pixelX(e.x); val y = transformer.pixelY(e.y)
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            if (set.drawFilledOn) set.fillDrawable?.let { fill ->
                val save = canvas.save()
                val area = Path(path).apply {
                    lineTo(transformer.pixelX(set.entries.last().x), rect.bottom)
                    lineTo(transformer.pixelX(set.entries.first().x), rect.bottom)
                    close()
                }
                canvas.clipPath(area)
                fill.setBounds(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
                fill.draw(canvas)
                canvas.restoreToCount(save)
            }
            paint.style = Paint.Style.STROKE
            paint.color = set.color
            paint.strokeWidth = set.lineWidth * density
            canvas.drawPath(path, paint)
            paint.style = Paint.Style.FILL
            if (set.drawIconsOn) set.entries.forEach { e ->
                e.icon?.let { icon ->
                    val x = transformer.pixelX(e.x).toInt(); val y = transformer.pixelY(e.y).toInt()
                    icon.setBounds(x - icon.intrinsicWidth / 2, y - icon.intrinsicHeight / 2, x + icon.intrinsicWidth / 2, y + icon.intrinsicHeight / 2)
                    icon.draw(canvas)
                }
            }
        }

        highlighted?.let { h ->
            entryFor(h)?.let { e ->
                marker?.refreshContent(e, h)
                marker?.draw(canvas, transformer.pixelX(e.x), transformer.pixelY(e.y))
            }
        }
    }
}
