/*
 * Custom battery widget that inflates its own layout into itself and shows a percentage label, a
 * level icon and a loading spinner. Construction empties the label and shows the empty-battery
 * icon. Callers then drive it with setLoading, updateBatteryLevel and setTitleText. Text goes
 * through Sydalio.M0, and visibility goes through setVisibilityAnimated, so the spinner and the
 * content swap with alpha animations. A small id-to-view map caches findViewById lookups.
 */
package com.bramevel.adidasheadphones.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.BatteryStatusBinding
import com.bramevel.adidasheadphones.ui.utils.animation.setVisibilityAnimated
import kotlin.jvm.JvmOverloads

/**
 * Battery status view
 */
class BatteryStatus @JvmOverloads constructor(
    ctx: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(ctx, set, defStyleAttr) {

    /**
     * Filled lazily by getCachedView; entries stay until clearViewCache, so they can outlive views
     * removed from the hierarchy.
     */
    var childViews: MutableMap<Int, View> = mutableMapOf()
    /**
     * attachToParent is true, so the inflated layout becomes children of this ConstraintLayout; it
     * is declared above init because Kotlin runs initializers in textual order and
     * resetBatteryState needs binding.
     */
    private val binding: BatteryStatusBinding = BatteryStatusBinding.inflate(
        context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater,
        this,
        true
    )

    init {
        resetBatteryState()
        setBackgroundResource(R.drawable.rectangle_grey_border)
    }

    private fun setBatteryIcon(context: Context, @DrawableRes iconId: Int) {
        binding.batteryIcon.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                iconId
            )
        )
    }

    /**
     * Resets the view to the default status (No battery level)
     */
    private fun resetBatteryState() {
        val context: Context = this@BatteryStatus.getContext()
        setBatteryIcon(context, R.drawable.ic_battery_0)
        Sydalio.setTextValue(binding.batteryPercent, "")
    }

    fun clearViewCache() {
        childViews.clear()
    }

    fun getCachedView(id: Int): View? {
        // Misses are not stored, so an id with no matching view is searched again on every call.
        return childViews[id] ?: this.findViewById<View>(id)?.also { childViews[id] = it }
    }

    fun setLoading(value: Boolean) {
        // While loading, the spinner shows and the value and icon hide; otherwise the reverse,
        // each change fading through setVisibilityAnimated.
        setVisibilityAnimated(binding.batteryProgress, if (value) View.VISIBLE else View.INVISIBLE)
        setVisibilityAnimated(binding.batteryPercent, if (value) View.INVISIBLE else View.VISIBLE)
        setVisibilityAnimated(binding.batteryIcon, if (value) View.INVISIBLE else View.VISIBLE)
    }

    /**
     * Updates battery icon and text based on the battery level passed to the view
     *
     * @param batteryLevel Int value of battery level percentage to display
     */
    fun updateBatteryLevel(batteryLevel: Int, chargingActive: Boolean) {
        // Zero, negative and above-100 readings blank the label; 57 shows 57%.
        val batteryStatusValue =
            if (batteryLevel <= 0 || batteryLevel > 100) "" else "$batteryLevel%"
        Sydalio.setTextValue(binding.batteryPercent, batteryStatusValue)

        // Charging replaces only the level icon; the label above still shows the percentage.
        if (chargingActive) {
            setBatteryIcon(this.context, R.drawable.ic_battery_charging)
        } else {
            // Each band of ten rounds up to the next icon: 57 falls in 51..60 and shows
            // ic_battery_60, 5 shows ic_battery_10, and anything outside 1..100 shows
            // ic_battery_0.
            when (batteryLevel) {
                in 91..100 -> setBatteryIcon(this.context, R.drawable.ic_battery_100)
                in 81..90 -> setBatteryIcon(this.context, R.drawable.ic_battery_90)
                in 71..80 -> setBatteryIcon(this.context, R.drawable.ic_battery_80)
                in 61..70 -> setBatteryIcon(this.context, R.drawable.ic_battery_70)
                in 51..60 -> setBatteryIcon(this.context, R.drawable.ic_battery_60)
                in 41..50 -> setBatteryIcon(this.context, R.drawable.ic_battery_50)
                in 31..40 -> setBatteryIcon(this.context, R.drawable.ic_battery_40)
                in 21..30 -> setBatteryIcon(this.context, R.drawable.ic_battery_30)
                in 11..20 -> setBatteryIcon(this.context, R.drawable.ic_battery_20)
                in 1..10 -> setBatteryIcon(this.context, R.drawable.ic_battery_10)
                else -> {
                    setBatteryIcon(this.context, R.drawable.ic_battery_0)
                }
            }
        }
    }

    fun setTitleText(batteryLevelTitleText: String) {
        Sydalio.setTextValue(binding.batteryPercent, batteryLevelTitleText)
    }
}
