/*
 * Stands in for MPAndroidChart's listeners: value selection, and the touch listener of line
 * charts, which highlights the entry under the finger (first data set) and clears it on release.
 */
package com.github.mikephil.charting.listener

import android.graphics.Matrix
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

interface OnChartValueSelectedListener {
    fun onValueSelected(e: Entry?, h: Highlight?)
    fun onNothingSelected()
}

open class BarLineChartTouchListener(
    private val chart: LineChart,
    @Suppress("UNUSED_PARAMETER") touchMatrix: Matrix?,
    @Suppress("UNUSED_PARAMETER") dragTriggerDistance: Float
) : GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {
    private val detector = GestureDetector(chart.context, this)

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> chart.highlightAt(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> endAction(event)
        }
        return true
    }

    /** The gesture ended. */
    open fun endAction(event: MotionEvent?) {}
}
