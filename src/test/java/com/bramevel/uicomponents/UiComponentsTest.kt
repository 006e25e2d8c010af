/*
 * Exercises several custom views inside a plain Robolectric activity: built from attribute sets,
 * driven by clicks, code calls or touch events, and checked through their child views, listeners
 * or a recording Canvas. attrs turns attribute and value pairs into an AttributeSet, and exactly
 * builds a fixed-size measure spec for views that must be laid out before they can take touches.
 */
package com.bramevel.uicomponents

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import app.levelcontrol.LevelControl
import com.bramevel.uicomponents.anctoggle.ANCToggle
import com.bramevel.uicomponents.batterypreservation.BatteryPreservationCircleView
import com.bramevel.uicomponents.batterypreservation.BatteryPreservationType
import com.bramevel.uicomponents.dragablelevelcontrol.CustomDiscreteSlider
import com.bramevel.uicomponents.dragablelevelcontrol.DraggableDiscreteLevelControl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UiComponentsTest {
    /**
     * A fresh activity for each test instance, giving the views a context with the app's theme and
     * resources.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun attrs(vararg pairs: Pair<Int, String>) =
        Robolectric.buildAttributeSet().apply { pairs.forEach { addAttribute(it.first, it.second) } }.build()

    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    @Test
    fun ancToggleReportsTheUsersChoiceButNotACodeSelection() {
        // With the transparency type the ANC button is expected to be hidden.
        val toggle = ANCToggle(activity, attrs(R.attr.toggleType to "transparency"))
        val selected = mutableListOf<ANCToggle.ButtonType>()
        toggle.addListener(object : ANCToggle.ButtonListener {
            override fun onButtonSelected(type: ANCToggle.ButtonType) {
                selected += type
            }
        })
        val anc = toggle.findViewById<RadioButton>(R.id.ancToggleAnc)
        val monitor = toggle.findViewById<RadioButton>(R.id.ancToggleMonitor)
        val off = toggle.findViewById<RadioButton>(R.id.ancToggleOff)
        assertFalse(anc.isShown)

        monitor.performClick()
        // Selecting a button from code must check it without calling the listener, so only the
        // click is recorded.
        toggle.setCurrentlySelectedType(ANCToggle.ButtonType.OFF)

        assertEquals(listOf(ANCToggle.ButtonType.MONITOR), selected)
        assertTrue(off.isChecked)
        assertFalse(monitor.isChecked)

        // A click on the already checked button changes nothing, so the next code selection stays unreported.
        off.performClick()
        toggle.setCurrentlySelectedType(ANCToggle.ButtonType.MONITOR)
        // Neither of these code selections may reach the listener.
        toggle.setCurrentlySelectedType(ANCToggle.ButtonType.OFF)
        assertEquals(listOf(ANCToggle.ButtonType.MONITOR), selected)
    }

    @Test
    fun levelControlStepsLinearlyAndThroughTheDiscreteLevels() {
        // Max 10 with step 3, so stepping up from 9 must stop at 10, not 12.
        val control = LevelControl(activity, attrs(R.attr.maxValue to "10", R.attr.stepSize to "3"))
        val levels = mutableListOf<Int>()
        control.addOnLevelChangeListener(object : LevelControl.OnLevelChangeListener {
            override fun onLevelChanged(level: Int) {
                levels += level
            }
        })
        // secondButton is the increase button in this layout.
        val increase = control.findViewById<android.view.View>(R.id.secondButton)
        control.setValue(9)
        increase.performClick()
        assertEquals(listOf(10), levels)
        // At the maximum the increase button is expected to be disabled.
        assertFalse(increase.isEnabled)

        control.setMaxValue(100)
        // With discrete levels the step follows the levels, not stepSize: from 33 the next level
        // is 66, titled "Medium".
        control.setDiscreteLevels(true)
        control.setValue(33)
        increase.performClick()
        assertEquals(66, levels.last())
        assertEquals("Medium", control.findViewById<TextView>(R.id.titleText).text.toString())
    }

    @Test
    fun slidersKeepTheirMinimumLabelTheBatteryLevelAndReportADrag() {
        val draggable = DraggableDiscreteLevelControl(activity, attrs(R.attr.minValue to "2", R.attr.maxValue to "3"))
        draggable.setLevel(3)
        // 1 is below minValue 2, so the bar is expected to stay at 2.
        draggable.setLevel(1)
        assertEquals(2, draggable.findViewById<android.widget.SeekBar>(R.id.levelControl).progress)

        val slider = CustomDiscreteSlider(activity, attrs(R.attr.maxValue to "3"))
        slider.setLevel(2)
        // Level 2 of 3 is expected to be labelled "MEDIUM".
        assertEquals("MEDIUM", slider.findViewById<TextView>(R.id.label).text.toString())

        // Measured and laid out at 400 by 200 so the SeekBar has a width for the touch below.
        slider.measure(exactly(400), exactly(200))
        slider.layout(0, 0, 400, 200)
        val bar = slider.findViewById<android.widget.SeekBar>(R.id.level)
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // A down and an up at the right edge, at half height, must move the slider to its top
            // level 3.
            bar.onTouchEvent(MotionEvent.obtain(0, 0, it, bar.width - 1f, bar.height / 2f, 0))
        }
        assertEquals(3, slider.valueLevel.value)
    }

    @Test
    fun batteryCircleDrawsTheStatesLabelAndFillsTheRingToItsPercentage() {
        val circle = BatteryPreservationCircleView(activity)
        circle.layout(0, 0, 600, 800)
        val labels = mutableListOf<String>()
        val sweeps = mutableListOf<Float>()
        // Records the text and the arc sweeps the view draws, instead of relying on bitmap pixels.
        val canvas = object : Canvas(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { labels += text }
            override fun drawArc(left: Float, top: Float, right: Float, bottom: Float, startAngle: Float, sweepAngle: Float, useCenter: Boolean, paint: Paint) { sweeps += sweepAngle }
        }
        circle.preservationState = BatteryPreservationType.MEDIUM
        circle.animatePercentage()
        // Runs the looper 100 ms past the animation length so the fill reaches its final value
        // before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BatteryPreservationCircleView.ANIMATION_DURATION_MS + 100))
        circle.draw(canvas)
        assertEquals(listOf(activity.getString(R.string.battery_preservation_type_medium_uc)), labels)
        // A single arc of 270 degrees, three quarters of the full 360-degree ring.
        assertEquals(270f, sweeps.single())
    }
}
