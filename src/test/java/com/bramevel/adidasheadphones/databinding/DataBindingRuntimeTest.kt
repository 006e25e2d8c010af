/*
 * Exercises the generated data-binding classes under Robolectric. The first test builds a
 * SettingItemBinding directly from the battery preservation row and checks which view ids its
 * fields hold. It then sets two variables and runs the main looper so the pending rebind writes
 * them into the text views. The second test inflates through DataBindingUtil, which picks the
 * binding class by layout, and checks that DataBinderMapperImpl rejects a root whose tag belongs
 * to another layout.
 */
package com.bramevel.adidasheadphones.databinding

import android.os.Looper
import android.view.LayoutInflater
import org.robolectric.RuntimeEnvironment
import com.bramevel.adidasheadphones.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import androidx.databinding.DataBindingUtil
import com.bramevel.adidasheadphones.DataBinderMapperImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataBindingRuntimeTest {
    /**
     * Inflater over the Robolectric application, shared by both tests.
     */
    private val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())

    /** The battery preservation row as its mapper entry builds it: views found by tag and id. */
    private fun settingRow(): SettingItemBinding =
        SettingItemBinding(null, inflater.inflate(R.layout.list_item_battery_preservation, null))

    @Test
    fun rowFindsItsViewsAndRebindsAChangedVariable() {
        val binding = settingRow()
        assertEquals(R.id.settingValueText, binding.titleView.id)
        assertEquals(R.id.settingValue, binding.icon.id)
        assertSame(binding.root, binding.batteryLabel.parent)

        binding.setTitle("Max charge limit")
        binding.setSubtitle("Stops charging below a full battery")
        // Setting a variable only schedules a rebind, and idling the main looper runs it, after
        // which no bindings are pending.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Max charge limit", binding.batteryLabel.text.toString())
        assertEquals("Stops charging below a full battery", binding.subtitleView.text.toString())
        assertFalse(binding.hasPendingBindings())
    }

    @Test
    fun theAppMapperGivesEachLayoutItsBindingAndRefusesAWrongTag() {
        val binding = DataBindingUtil.inflate<FragmentCustomActionsBinding>(inflater, R.layout.fragment_custom_actions, null, false)
        // The declared type is FragmentCustomActionsBinding, while the mapper's entry for this
        // layout must build an ActionButtonBinding.
        assertTrue(binding is ActionButtonBinding)

        val other = inflater.inflate(R.layout.fragment_ca_details, null)
        val error = assertThrows(IllegalArgumentException::class.java) {
            DataBinderMapperImpl().getDataBinder(null, other, R.layout.fragment_custom_actions)
        }
        // The message names the layout that was asked for and the tag found on the inflated root,
        // layout/fragment_ca_details_0.
        assertEquals("The tag for fragment_custom_actions is invalid. Received: layout/fragment_ca_details_0", error.message)
    }
}
