package com.bramevel.adidasheadphones.ui.settings

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.NumberPicker
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.views.EQSoundBar
import host.ble.SimulatedBleHeadset
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingsDeviceTest : SettingsScreenHost() {
    private fun touch(view: View, action: Int, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.width / 2f, y, 0))
    }

    private fun dragBassToTheTop(activity: SettingsActivity) {
        val bass = activity.views<EQSoundBar>().first()
        waitFor("bands enabled") { bass.isEnabled }
        touch(bass, MotionEvent.ACTION_DOWN, bass.height / 2f)
        touch(bass, MotionEvent.ACTION_MOVE, 0f)
        touch(bass, MotionEvent.ACTION_UP, 0f)
    }

    @Test
    fun eqBandDragAndPresetAreWrittenToTheHeadset() {
        val activity = open(2)
        assertEquals(R.id.EQFragment, activity.selectedItem)
        dragBassToTheTop(activity)
        // Bass at the top, the others as the headset had them (flat): a custom curve.
        waitFor("custom EQ written") { written("000f") == listOf<Byte>(10, 5, 5, 5, 5) }
        val picker = activity.views<NumberPicker>().single()
        assertEquals(6, picker.value) // custom
        shadowOf(picker).onValueChangeListener.onValueChange(picker, picker.value, 1)
        waitFor("rock preset written") { written("000f") == listOf<Byte>(8, 6, 3, 5, 7) }
    }

    @Test
    fun eqSettingsBandDragAndPresetAreWrittenToTheHeadset() {
        val activity = open(6)
        assertEquals(R.id.EQSettingsFragment, activity.selectedItem)
        dragBassToTheTop(activity)
        // The first step switches to the custom preset (assign step 0 preset 1), whose bands are set.
        waitFor("custom bands written") { written("0018") == listOf<Byte>(10, 5, 5, 5, 5) }
        assertEquals(listOf<Byte>(2, 0, 1), lastWrite("0017"))
        val picker = activity.views<NumberPicker>().single()
        assertEquals("ROCK", picker.displayedValues[2])
        shadowOf(picker).onValueChangeListener.onValueChange(picker, picker.value, 2)
        waitFor("rock preset written") { lastWrite("0017") == listOf<Byte>(2, 0, 2) }
    }
}
