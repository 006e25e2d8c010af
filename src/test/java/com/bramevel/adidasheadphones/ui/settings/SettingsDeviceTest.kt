/*
 * Checks that device settings screens write what the user sets to the simulated headset's vendor
 * characteristics. Gestures are synthetic: touch sends MotionEvents to a view, and slide taps a
 * seek bar at a fraction of its track. Each test then polls written or lastWrite until the
 * expected bytes appear. A test that needs a starting value other than the headset's default
 * changes the characteristic before the screen opens. switchOff waits for the switch to show the
 * headset's on state before flipping it, so the click toggles from the value read from the
 * headset.
 */
package com.bramevel.adidasheadphones.ui.settings

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.NumberPicker
import android.widget.SeekBar
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import androidx.viewpager2.widget.ViewPager2
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.BatteryPreservationDialogBinding
import com.bramevel.adidasheadphones.ui.settings.batterypreservation.BatteryHealthInfoDialog
import com.bramevel.adidasheadphones.ui.settings.powerfoyle.ChaseFragment
import com.bramevel.adidasheadphones.ui.views.EQSoundBar
import com.bramevel.uicomponents.dragablelevelcontrol.CustomDiscreteSlider
import com.bramevel.uicomponents.R as UiR
import host.ble.SimulatedBleHeadset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingsDeviceTest : SettingsScreenHost() {
    /**
     * Uses the current time for both down time and event time, and places the touch at the view's
     * horizontal centre, so callers choose only y.
     */
    private fun touch(view: View, action: Int, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.width / 2f, y, 0))
    }

    /**
     * Down at mid-height, a move to y 0, then up there: the bar ends at its top value. The bands
     * stay disabled until the headset's values arrive, so the drag waits for them first.
     */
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
        // The listener is called directly, as a scroll to entry 1 would call it, because
        // NumberPicker.setValue does not fire onValueChange.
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
        // lastWrite compares the newest write the app sent to 0017, not the value the headset
        // stores.
        waitFor("custom preset assigned") { lastWrite("0017") == listOf<Byte>(2, 0, 1) }
        val picker = activity.views<NumberPicker>().single()
        // Entry 2 of the displayed values is ROCK, the value passed to the listener on the next
        // line.
        assertEquals("ROCK", picker.displayedValues[2])
        shadowOf(picker).onValueChangeListener.onValueChange(picker, picker.value, 2)
        waitFor("rock preset written") { lastWrite("0017") == listOf<Byte>(2, 0, 2) }
        // Off the named preset again: the custom preset is assigned again.
        dragBassToTheTop(activity)
        waitFor("custom preset assigned again") { lastWrite("0017") == listOf<Byte>(2, 0, 1) }
    }

    /** Opens a row's screen and turns its first switch off once it shows the headset's setting on. */
    private fun switchOff(row: String) {
        val activity = open(0)
        activity.click(row)
        // Takes the first switch actually shown; switches in hidden parts of the view tree are
        // skipped.
        val switch = activity.views<CompoundButton>().first { it.isShown }
        waitFor("$row on") { switch.isChecked }
        switch.performClick()
        idle()
    }

    @Test
    fun autoPlayPauseRewritesBitZeroOfTheWearSensorAction() {
        // The starting bytes of the wear sensor action. Switching off clears bit zero of the first
        // two bytes, so 1 becomes 0 and 3 becomes 2, and leaves the third byte, 4, as it was.
        headset.change(SimulatedBleHeadset.vendor("0028"), byteArrayOf(1, 3, 4))
        switchOff("AUTO PLAY/PAUSE")
        waitFor("wear sensor action") { written("0028") == listOf<Byte>(0, 2, 4) }
    }

    @Test
    fun ecoChargingOffIsWrittenAsDisabled() {
        switchOff("ECO CHARGING")
        waitFor("eco charging off") { written("001d") == listOf<Byte>(0) }
    }

    @Test
    fun interactionSoundsOffIsWrittenToTheHeadset() {
        switchOff("INTERACTION SOUNDS")
        waitFor("sounds off") { written("000b") == listOf<Byte>(0, 0) }
    }

    @Test
    fun batteryPreservationLevelsAreWrittenAndTheHealthInfoOpens() {
        // An extended charging configuration with no preservation: full charge, no temperature limits.
        headset.change(SimulatedBleHeadset.vendor("001d"), byteArrayOf(2, 100, 4, 0, -128, -128, 1))
        val activity = open(0)
        activity.click("BATTERY PRESERVATION")
        // slide acts on the SeekBar inside the slider, which is found by the UI library's id.
        val bar = activity.views<CustomDiscreteSlider>().single().findViewById<SeekBar>(UiR.id.level)
        waitFor("preservation shown") { bar.isEnabled && "OFF" in activity.texts() }
        // A tap at the far end of the track selects the last step.
        slide(bar, 1f)
        // MAX: charge rate 1, limit 90 %, charging between 20 and 30 degrees.
        waitFor("max preservation") { written("001d") == listOf<Byte>(2, 90, 1, 0, 20, 30, 1) }
        assertTrue("MAX" in activity.texts())
        val menu = activity.views<Toolbar>().single().menu
        // Counts the matching items, so a duplicated info item fails the test as well as a missing
        // one.
        assertEquals(1, (0 until menu.size()).count { menu.getItem(it).itemId == R.id.battery_preservation_info })
        shadowOf(activity).clickMenuItem(R.id.battery_preservation_info)
        idle()
        assertTrue(activity.screen.childFragmentManager.findFragmentByTag(BatteryHealthInfoDialog.DIALOG_TAG)!!.isAdded)
        val dialog = activity.screen.childFragmentManager.findFragmentByTag(BatteryHealthInfoDialog.DIALOG_TAG)!!
        // The dialog's field named binding is read by reflection to check which title and subtitle
        // views it inflated.
        val info = dialog.javaClass.getDeclaredField("binding").apply { isAccessible = true }.get(dialog) as BatteryPreservationDialogBinding
        assertEquals(listOf(R.id.battery_preservation_dialog_title, R.id.battery_preservation_dialog_subtitle), listOf(info.titleText.id, info.subtitleText.id))
    }

    /** A screen no row of this headset's list leads to, opened in the settings graph. */
    private fun openScreen(destination: Int) = open(0).also {
        // Navigates through the nav host's controller by destination id, without going through the
        // main list.
        Navigation.findNavController(it, R.id.settings_host_fragment).navigate(destination)
        idle()
    }

    @Test
    fun touchControlsAreInvertedOnTheWire() {
        val activity = openScreen(R.id.touchControlFragment)
        val switch = activity.views<CompoundButton>().first { it.isShown }
        // The headset reports "not locked" (0): the touch controls show on.
        waitFor("touch controls on") { switch.isChecked }
        switch.performClick()
        // Turning the switch off writes 1, the opposite of what the switch shows.
        waitFor("touch lock written") { written("0014") == listOf<Byte>(1) }
    }

    @Test
    fun powerfoyleShowsItsThreePages() {
        // A solar headset: its row leads there.
        val activity = open(0)
        activity.click("POWERFOYLE")
        val pager = activity.views<ViewPager2>().single()
        // The pager holds three pages; moving to index 2 and draining the looper must leave the
        // chase page as the only resumed child fragment.
        assertEquals(3, pager.adapter!!.itemCount)
        pager.currentItem = 2
        idle()
        assertTrue(activity.screen.childFragmentManager.fragments.single { it.isResumed } is ChaseFragment)
    }
}
