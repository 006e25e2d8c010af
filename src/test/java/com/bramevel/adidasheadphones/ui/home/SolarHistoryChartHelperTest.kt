/*
 * Checks SolarHistoryChartHelper on a MPAndroidChart LineChart. A gain series and a drain series
 * are built, styled and bound, and highlighting an hour must fill the marker tooltip with that
 * hour's values. A second test checks that scaleValue and unscaleValue invert each other. The
 * chart is measured, laid out and drawn before the tooltip is read, because the marker's text is
 * refreshed while the chart draws.
 */
package com.bramevel.adidasheadphones.ui.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.home.viewmodels.SolarChartEntries
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The fixed screen size and density keep the chart's layout and text metrics the same on every
 * run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class SolarHistoryChartHelperTest {
    /**
     * The value is scaled before it becomes y, and the flag rides in Entry.data. The tooltip must
     * still read the raw 12.0 and 4.0, not the scaled y.
     */
    private fun entry(x: Float, value: Float, flag: HistoricDataFlag = HistoricDataFlag.VALUE) =
        Entry(x, SolarHistoryChartHelper.scaleValue(value)).apply { data = flag }

    @Test
    fun pickingAnHourShowsItsGainAndDrain() {
        val chart = LineChart(RuntimeEnvironment.getApplication())
        val gain = arrayListOf(entry(-7200f, 2f), entry(-3600f, 12f), entry(0f, 0f, HistoricDataFlag.CHARGING))
        val drain = arrayListOf(entry(-7200f, 0.5f), entry(-3600f, 4f), entry(0f, 1f))
        SolarHistoryChartHelper.styleChart(chart)
        SolarHistoryChartHelper.bindChart(chart, SolarChartEntries(1_700_000_000L, gain, drain))
        // An exact 800 by 400 px measure and layout give the chart an area to place highlights and
        // its marker in.
        chart.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        chart.layout(0, 0, 800, 400)

        // Highlighting x = -3600 on data set 0 selects the second gain entry. The tooltip then
        // shows both the gain and the drain recorded at that x.
        chart.highlightValue(Highlight(-3600f, gain[1].y, 0), true)
        chart.draw(Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)))
        val tooltip = chart.marker!!
        assertEquals("Gain 12.0", tooltip.findViewById<TextView>(R.id.toolTipGainValue).text.toString())
        assertEquals("Drain 4.0", tooltip.findViewById<TextView>(R.id.toolTipDrainValue).text.toString())

        // The x = 0 gain entry is flagged CHARGING, so the gain line shows "Charging" instead of a
        // number.
        chart.highlightValue(Highlight(0f, gain[2].y, 0), true)
        chart.draw(Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)))
        assertEquals("Charging", tooltip.findViewById<TextView>(R.id.toolTipGainValue).text.toString())
    }

    @Test
    fun scaleTiersRoundTrip() {
        listOf(0f, 0.5f, 1f, 4f, 10f, 20f, 30f).forEach {
            // Each value must come back within 0.001 after a scale followed by an unscale.
            assertEquals(it, SolarHistoryChartHelper.unscaleValue(SolarHistoryChartHelper.scaleValue(it)), 0.001f)
        }
        // This pins one point of the scale itself: 5.5 scales to 1.5.
        assertEquals(1.5f, SolarHistoryChartHelper.scaleValue(5.5f), 0.001f)
    }
}
