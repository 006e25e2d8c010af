/*
 * Tests EQSoundBar as a plain view in a bare activity. The bar is measured and laid out at 40 by
 * 200 pixels, then driven with synthetic touch events.
 */
package com.bramevel.adidasheadphones.ui.views

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EQSoundBarTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun bar() = EQSoundBar(activity).apply {
        measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        layout(0, 0, 40, 200)
    }

    private fun touch(view: View, action: Int, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Each event is a fresh single-pointer MotionEvent at the horizontal centre (x 20) with
        // the given y and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 20f, y, 0))
    }

    @Test
    fun aDragSetsTheBandInWholeBoxesAndReportsItsStartAndEnd() {
        val bar = bar()
        val heard = mutableListOf<String>()
        bar.setOnBoxedPointsChangeListener(object : EQSoundBar.OnBoxedPointsChangeListener {
            override fun onStartTrackingTouch(bar: EQSoundBar) { heard += "start" }
            override fun onBoxedPointsChanged(soundBar: EQSoundBar, value: Int) { heard += "$value" }
            override fun onStopTrackingTouch(bar: EQSoundBar) { heard += "stop" }
        })
        touch(bar, MotionEvent.ACTION_DOWN, 100f)
        touch(bar, MotionEvent.ACTION_MOVE, 37f)
        touch(bar, MotionEvent.ACTION_UP, 0f)

        // A down at mid-height, a move near the top and an up at the very top yield one start, the
        // values 80 and 100, and one stop; the final value is the top of the range.
        assertEquals(listOf("start", "80", "100", "stop"), heard)
        assertEquals(100, bar.value)
    }

    @Test
    fun aDisabledBandIgnoresTouchesAndValuesStayInRange() {
        val bar = bar()
        bar.isEnabled = false
        touch(bar, MotionEvent.ACTION_DOWN, 0f)
        // 50 is the value a new bar holds, and the disabled bar leaves it unchanged.
        assertEquals(50, bar.value)

        // The setter clamps to 0 through 100: 140 reads back as 100 and -5 as 0.
        bar.value = 140
        assertEquals(100, bar.value)
        bar.value = -5
        assertEquals(0, bar.value)
    }
}
