/*
 * Draws a two-series line chart of gain and drain over past hours, where each point's x is seconds
 * relative to a "now" value in seconds (0 at the right edge, negative into the past) and y is on a
 * compressed three-tier scale. scaleValue and unscaleValue convert between real values and that
 * scale, and the Y formatter and tooltip show the unscaled numbers. styleChart applies the fixed
 * look. bindChart then sets the X range, the hourly label renderer, the formatters and the tooltip
 * before loading the gain and drain sets and redrawing, so that redraw already uses the new axis
 * setup.
 */
package com.bramevel.adidasheadphones.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.sydalio.android.Sydalio
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.BarLineChartTouchListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.home.viewmodels.SolarChartEntries
import java.text.DecimalFormat
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToLong
import kotlin.ranges.coerceAtMost

object SolarHistoryChartHelper {
    /**
     * Shared by the tooltip and SolarYAxisFormatter, so axis labels and tooltip values both show
     * one decimal place.
     */
    private val decimalFormat = DecimalFormat("0.0")

    const val MILLIS_PER_SECOND = 1000
    const val HOUR_SECONDS = 60 * 60L
    const val SIX_HOURS_SECONDS = HOUR_SECONDS * 6

    private const val TAG = "SolarHistoryChart"

    private const val SCALE_UNIT = 1f
    private const val FIRST_TIER_LIMIT = 10f
    private const val SECOND_TIER_LIMIT = 30f
    private const val LABEL_TEXT_SIZE = 10f

    private const val ZERO_OFFSET = 0f
    /**
     * These indices must match the order in which setChartData passes the sets to LineData: gain first
     * (0), drain second (1).
     */
    private const val DRAIN_INDEX = 1
    private const val GAIN_INDEX = 0
    /**
     * Evaluates to 10000.
     */
    private const val MAX_VISIBLE_VALUE_COUNT = 100 * 100
    private const val TOOLTIP_OFFSET_DP = 24f
    private const val CHART_PADDING_LEFT = 4f
    private const val CHART_PADDING_BOTTOM = 22f

    private const val LABEL_FONT = R.font.adihaus_din_medium
    private const val LABEL_COUNT = 4

    private const val MIN_VALUE = 0f
    private const val ZERO_INDEX = 0
    private const val ORIGIN_Y = 0f
    private const val UNIT_VALUE = 1f
    private const val LABEL_SPACING = 3f
    private const val AXIS_TEXT_SIZE = 8f
    private const val AXIS_MIN_SPACE = 3f
    private const val AXIS_LABEL_SPACING = 15f
    private const val AXIS_LINE_OFFSET = 1.5f

    /**
     * Tooltip that shows, for one x position, the time plus both the gain and drain values. It
     * marks both points with icons and uses now (seconds) to turn the relative x into a clock
     * time.
     */
    @SuppressLint("ViewConstructor")
    private class SolarTooltipView(
        context: Context,
        layoutResource: Int,
        private val now: Long
    ) : MarkerView(context, layoutResource) {
        private val dateFormat = SimpleDateFormat("hh:mm aa", Locale.getDefault())
        /**
         * Holds the gain and drain entries currently marked, so that a repeat call for the same
         * point does nothing and old icons can be cleared.
         */
        private var selectedEntries: Set<Entry> = setOf()

        private val drainIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.tooltip_indicator_drain_circle)
        private val gainIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.tooltip_indicator_gain_circle)

        init {
            findViewById<ImageView>(R.id.toolTipDrainIcon).setColorFilter(ContextCompat.getColor(context, R.color.white))
            findViewById<ImageView>(R.id.toolTipGainIcon).setColorFilter(ContextCompat.getColor(context, R.color.adidasYellow))
        }

        override fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): com.github.mikephil.charting.utils.MPPointF {
            val tooltipWidth = width
            // Past the chart's horizontal middle, d is given the negative of the tooltip width
            // plus 24; otherwise it is given 24.
            if (posX > this.chartView.width / 2) {
                setOffset(-tooltipWidth - TOOLTIP_OFFSET_DP, 0f)
            } else {
                setOffset(TOOLTIP_OFFSET_DP, 0f)
            }
            val offsets = super.getOffsetForDrawingAtPoint(posX, posY)
            // posY plus this value always equals half the chart height minus half the tooltip
            // height. Example: chart 200, tooltip 60, posY 30 gives 100 - 30 - 30 = 40.
            offsets.y = (this.chartView.height / 2) - posY - (height / 2)
            return offsets
        }

        override fun refreshContent(e: Entry, highlight: Highlight) {
            // The check stops repeated calls for an already shown point from redoing the lookup,
            // the icon changes and the invalidate.
            if (e !in selectedEntries) {
                selectedEntries.forEach { it.icon = null }
                showDate(e)
                showEntry(e, highlight.dataSetIndex)
                val otherEntry = findOtherEntry(e, highlight)
                // The partner entry comes from the other data set, so both values are shown
                // whichever line was touched.
                showEntry(otherEntry, getOtherIndex(highlight))
                selectedEntries = setOf(e, otherEntry)
                // The chart is redrawn because the entries' icons changed.
                chartView.invalidate()
                super.refreshContent(e, highlight)
            }
        }

        private fun getOtherIndex(highlight: Highlight): Int {
            // Any value other than GAIN_INDEX, including unexpected ones, maps back to GAIN_INDEX.
            return when (highlight.dataSetIndex) {
                GAIN_INDEX -> DRAIN_INDEX
                else -> GAIN_INDEX
            }
        }

        private fun showEntry(entry: Entry, index: Int) {
            setEntryIcon(entry, index)
            showValue(entry, index)
        }

        private fun findOtherEntry(entry: Entry, highlight: Highlight): Entry {
            val dataSet =
                chartView.data!!.getDataSetByIndex(getOtherIndex(highlight))
            // N0 is given the selected entry's x and y with CLOSEST rounding on the other set, and
            // w then reads the entry at the index it returns.
            val entryIndex = dataSet.getEntryIndex(
                entry.x,
                entry.y,
                DataSet.Rounding.CLOSEST
            )
            return dataSet.getEntryForIndex(entryIndex)
        }

        private fun setEntryIcon(entry: Entry, index: Int) {
            entry.icon = when (index) {
                DRAIN_INDEX -> drainIcon
                else -> gainIcon
            }
        }

        private fun showValue(entry: Entry, type: Int) {
            // Entries hold scaled y values, so this recovers the real number; y = 1.5 gives (1.5 -
            // 1) * 9 + 1 = 5.5, shown as "5.5".
            val unscaledValue = unscaleValue(entry.y)
            val valueText = decimalFormat.format(unscaledValue)

            when (type) {
                DRAIN_INDEX -> Sydalio.setTextValue(
                    findViewById<TextView>(R.id.toolTipDrainValue),
                    Sydalio.getFormattedStringForView(context, R.string.home_solar_tile_tooltip_drain_value, valueText)
                )
                else -> {
                    val gainView = findViewById<TextView>(R.id.toolTipGainValue)
                    Sydalio.setTextValue(gainView, getValueString(entry, valueText))
                }
            }
        }

        /**
         * Every gain entry must carry a HistoricDataFlag in data, or this cast throws. CHARGING
         * shows a fixed text instead of the number.
         */
        private fun getValueString(entry: Entry, valueText: String): String = when (entry.data as HistoricDataFlag) {
            HistoricDataFlag.VALUE -> Sydalio.getFormattedStringForView(
                context,
                R.string.home_solar_tile_tooltip_gain_value,
                valueText
            )
            HistoricDataFlag.CHARGING -> Sydalio.getStringForView(
                context,
                R.string.home_solar_tile_tooltip_charging
            )
        }

        private fun showDate(entry: Entry) {
            Sydalio.setTextValue(
                findViewById<TextView>(R.id.solarTooltipDate),
                dateFormat.format(
                    Date(
                        (now + entry.x.toDouble()).roundToLong() * MILLIS_PER_SECOND
                    )
                )
            )
        }

        override fun setChartView(chart: Chart<*>?) {
            super.setChartView(chart)
            // Adds a haptic tick when a value is selected; the listener's b callback clears the
            // icons of the marked pair.
            chartView.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry?, h: Highlight?) {
                    chartView.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                }

                override fun onNothingSelected() {
                    selectedEntries.forEach { it.icon = null }
                    selectedEntries = setOf()
                }
            })
        }
    }

    private class SolarXAxisRenderer(
        private val entries: SolarChartEntries,
        viewPortHandler: com.github.mikephil.charting.utils.ViewPortHandler,
        axis: XAxis,
        transformer: Transformer
    ) : XAxisRenderer(viewPortHandler, axis, transformer) {
        // Places an axis label at every full hour between min and max.
        override fun computeAxisValues(min: Float, max: Float) {
            val cal = Calendar.getInstance()
            // min is relative seconds, so adding now gives absolute seconds, which become
            // milliseconds for the Calendar.
            cal.timeInMillis = ((entries.now + min.toDouble()) * MILLIS_PER_SECOND).toLong()
            cal[Calendar.MINUTE] = ZERO_INDEX
            cal[Calendar.SECOND] = ZERO_INDEX
            // Truncating to the full hour at or before min makes every label fall on an hour
            // boundary in the default time zone.
            cal[Calendar.MILLISECOND] = ZERO_INDEX

            // Converts the truncated hour back to seconds relative to now. Example: now at 10:20
            // and min of -21600 (04:20) give 04:00, which is -22800.
            var axisMinimum = cal.timeInMillis / MILLIS_PER_SECOND - entries.now
            val values = ArrayList<Float>()

            var hour = 0
            // Continuing that example with max 0: steps 0 to 6 give -22800 up to -1200 (04:00 to
            // 10:00); step 7 gives 2400, which is past max and stops the loop.
            while (axisMinimum + hour * HOUR_SECONDS <= max) {
                values.add(axisMinimum + hour * HOUR_SECONDS.toFloat())
                hour++
            }

            with(mAxis) {
                mEntries = values.toFloatArray()
                mCenteredEntries = mEntries
                mEntryCount = mCenteredEntries.size
            }
        }
    }

    class SolarYAxisFormatter : com.github.mikephil.charting.formatter.ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            // The axis runs on the scaled range, so each label is converted back first; scaled 2.5
            // is labelled "20.0".
            val gain = unscaleValue(value)
            return decimalFormat.format(gain)
        }
    }

    class SolarXAxisFormatter(
        private val entries: SolarChartEntries
    ) : com.github.mikephil.charting.formatter.ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            // value is rounded to a whole second and added to now, then turned into milliseconds
            // for the "haa" pattern, giving hour labels such as 4PM.
            val postionMillis = (entries.now + value.roundToLong()) * MILLIS_PER_SECOND
            val dateFormat: Format = SimpleDateFormat("haa", Locale.getDefault())
            // With no entries every label is an empty string.
            if (entries.isEmpty) {
                return ""
            }
            return dateFormat.format(postionMillis)
        }
    }

    class SolarChartTouchListener(
        private val chart: LineChart,
        matrix: Matrix?
    ) : BarLineChartTouchListener(chart, matrix, 3f) {
        override fun endAction(event: MotionEvent?) {
            // After the base endAction handling, the parent may intercept touches again.
            super.endAction(event)
            chart.parent?.requestDisallowInterceptTouchEvent(false)
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // While the chart is being dragged, the parent is told not to intercept, so the
            // gesture stays on the chart.
            chart.parent?.requestDisallowInterceptTouchEvent(true)
            return super.onScroll(e1, e2, distanceX, distanceY)
        }
    }

    private fun createDataSet(
        label: String,
        entries: ArrayList<Entry>,
        @ColorInt color: Int,
        background: Drawable?
    ): LineDataSet = LineDataSet(entries, label).apply {
        // The call chain fixes the series look: color is passed to both y1 and n2, and background
        // (which may be null) to f2.
        setHighlightEnabled(true)
        setDrawIcons(true)
        setDrawCircles(false)
        this.color = color
        circleColor = color
        lineWidth = 1f
        setDrawHorizontalHighlightIndicator(false)
        setDrawVerticalHighlightIndicator(false)
        setDrawValues(false)
        setDrawFilled(true)
        fillDrawable = background
    }

    private fun normalizeStep(
        value: Float,
        upperBound: Float,
        lowerBound: Float,
        baseIndex: Int
    ): Float {
        val range = upperBound - lowerBound
        // Maps lowerBound..upperBound linearly onto baseIndex..baseIndex+1; all callers use
        // distinct bounds, so range is never zero.
        return baseIndex + (value - lowerBound) / range
    }

    private fun denormalizeStep(
        value: Float,
        upperBound: Float,
        lowerBound: Float,
        baseIndex: Int
    ): Float {
        val range = upperBound - lowerBound
        // Equal to (value - baseIndex) * range + lowerBound, which reverses normalizeStep on the
        // same bounds.
        return value * range - baseIndex * range + lowerBound
    }

    // Piecewise linear scale: [0, 1] -> [0, 1], (1, 10] -> (1, 2], above 10 -> above 2 (step of 20 per unit).
    fun scaleValue(value: Float): Float = when {
        // Examples: 0.5 stays 0.5; 5 gives 1 + 4/9 ≈ 1.44; 20 gives 2 + 10/20 = 2.5. The last tier
        // has no cap, so 50 gives 4. Negative values take the first branch and stay unchanged.
        value <= SCALE_UNIT -> normalizeStep(
            value = value,
            upperBound = SCALE_UNIT,
            lowerBound = ZERO_INDEX.toFloat(),
            baseIndex = GAIN_INDEX
        )
        value <= FIRST_TIER_LIMIT -> normalizeStep(
            value = value,
            upperBound = FIRST_TIER_LIMIT,
            lowerBound = SCALE_UNIT,
            baseIndex = 1
        )
        else -> normalizeStep(
            value = value,
            upperBound = SECOND_TIER_LIMIT,
            lowerBound = FIRST_TIER_LIMIT,
            baseIndex = 2
        )
    }

    // Inverse of scaleValue.
    fun unscaleValue(value: Float): Float = when {
        value <= SCALE_UNIT -> denormalizeStep(
            value = value,
            upperBound = SCALE_UNIT,
            lowerBound = ZERO_INDEX.toFloat(),
            baseIndex = GAIN_INDEX
        )
        // The tier is picked by the scaled limits 1 and 2, which are what scaleValue produces at 1
        // and 10. Example: 2.5 gives (2.5 - 2) * 20 + 10 = 20.
        value <= 2 -> denormalizeStep(
            value = value,
            upperBound = FIRST_TIER_LIMIT,
            lowerBound = SCALE_UNIT,
            baseIndex = 1
        )
        else -> denormalizeStep(
            value = value,
            upperBound = SECOND_TIER_LIMIT,
            lowerBound = FIRST_TIER_LIMIT,
            baseIndex = 2
        )
    }

    fun styleChart(chart: LineChart) {
        with(chart) {
            setBackgroundColor(Color.TRANSPARENT)
            setTouchEnabled(true)
            setMaxVisibleValueCount(MAX_VISIBLE_VALUE_COUNT)
            setExtraOffsets(
                CHART_PADDING_LEFT,
                ZERO_OFFSET,
                ZERO_OFFSET,
                CHART_PADDING_BOTTOM
            )
            setNoDataText("")
            // Scaling is turned off, so panning is the only chart gesture the custom touch
            // listener has to handle.
            setScaleEnabled(false)
            setDrawGridBackground(false)
            setGridBackgroundColor(0)

            val touchMatrix = viewPortHandler.matrixTouch
            // This replaces the chart's own touch listener and is built with the matrix returned
            // by viewPortHandler.r().
            setOnTouchListener(SolarChartTouchListener(chart, touchMatrix))

            description.setEnabled(false)

            xAxis.typeface = androidx.core.content.res.ResourcesCompat.getFont(context, LABEL_FONT)
            xAxis.gridColor = ContextCompat.getColor(context, R.color.greyMedium)
            xAxis.setDrawGridLines(false)
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.textColor = ContextCompat.getColor(context, R.color.greyMedium)
            xAxis.textSize = LABEL_TEXT_SIZE
            xAxis.setDrawAxisLine(false)
            xAxis.setCenterAxisLabels(false)

            axisRight.setEnabled(false)

            axisLeft.typeface = androidx.core.content.res.ResourcesCompat.getFont(context, LABEL_FONT)
            axisLeft.setEnabled(true)
            axisLeft.enableGridDashedLine(
                AXIS_MIN_SPACE,
                AXIS_LABEL_SPACING,
                0f
            )
            axisLeft.gridLineWidth = AXIS_LINE_OFFSET
            axisLeft.textColor = ContextCompat.getColor(context, R.color.greyMedium)
            axisLeft.gridColor = ContextCompat.getColor(context, R.color.greyMedium)
            axisLeft.setDrawAxisLine(false)
            axisLeft.textSize = LABEL_TEXT_SIZE
            axisLeft.setLabelCount(LABEL_COUNT, true)
            axisLeft.setDrawGridLines(true)

            legend.setEnabled(false)
        }
    }

    fun bindChart(
        chart: LineChart,
        data: SolarChartEntries
    ) {
        configureXAxis(chart, data)
        setChartData(chart, data)
    }

    private fun setChartData(
        chart: LineChart,
        entries: SolarChartEntries
    ) {
        val chargingSet = createDataSet(
            label = Sydalio.getStringForView(chart.context, R.string.home_solar_tile_series_gain_title),
            entries = entries.gainEntries,
            color = ContextCompat.getColor(chart.context, R.color.adidasYellow),
            background = ContextCompat.getDrawable(chart.context, R.drawable.fade_yellow)
        )
        val drainSet = createDataSet(
            label = Sydalio.getStringForView(chart.context, R.string.home_solar_tile_series_drain_title),
            entries = entries.drainEntries,
            color = ContextCompat.getColor(chart.context, R.color.white),
            background = ContextCompat.getDrawable(chart.context, R.drawable.fade_grey)
        )

        // The gain set is passed first and drain second, so their indices match GAIN_INDEX and
        // DRAIN_INDEX, which the tooltip relies on.
        chart.data = LineData(chargingSet, drainSet)
        chart.notifyDataSetChanged()
        chart.invalidate()
    }

    private fun configureXAxis(
        chart: LineChart,
        entries: SolarChartEntries
    ) {
        val axisMaximum = ZERO_OFFSET
        // coerceAtMost keeps whichever is earlier: the full duration window or the oldest entry.
        // With durationHours 24 this gives -86400, but minX -90000 widens it to -90000.
        val axisMinimum = (axisMaximum - entries.durationHours * HOUR_SECONDS)
            .coerceAtMost(entries.minX)

        chart.xAxis.axisMaximum = axisMaximum
        chart.xAxis.axisMinimum = axisMinimum

        val viewPortHandler = chart.viewPortHandler
        val xAxis = chart.xAxis
        val transformer = chart.getTransformer(YAxis.AxisDependency.LEFT)

        // The renderer needs the same entries as the formatter, so that its full-hour positions
        // use the same now.
        chart.setXAxisRenderer(
            SolarXAxisRenderer(
                entries = entries,
                viewPortHandler = viewPortHandler,
                axis = xAxis,
                transformer = transformer
            )
        )

        chart.xAxis.yOffset = AXIS_TEXT_SIZE
        chart.xAxis.valueFormatter = SolarXAxisFormatter(entries)
        chart.axisLeft.xOffset = AXIS_TEXT_SIZE
        chart.axisLeft.valueFormatter = SolarYAxisFormatter()
        // The Y axis is set in scaled units from 0 to 3; unscaleValue(3) = (3 - 2) * 20 + 10 = 30,
        // the SECOND_TIER_LIMIT.
        chart.axisLeft.axisMinimum = MIN_VALUE
        chart.axisLeft.axisMaximum = LABEL_SPACING

        // A new tooltip is built on every bind so that its now matches the entries just passed in.
        chart.marker = SolarTooltipView(
            context = chart.context,
            layoutResource = R.layout.list_item_home_tile_solar_tooltip,
            now = entries.now
        ).apply {
            setChartView(chart)
        }
    }
}
