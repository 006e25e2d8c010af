/*
 * Turns a SolarData reading plus charging and simplified flags into ready-to-show strings and
 * drawables. Gain and drain are scaled to milliamperes first. Every later text, sign, label and
 * icon comes from comparing those two values. Most properties are computed once when the object is
 * built. Properties with getters resolve resources each time they are read.
 */
package app.tiles

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.SolarData

data class SolarDataUI(
    private val context: Context,
    private val solarData: SolarData,
    private val isCharging: Boolean,
    private val isSimplified: Boolean
) {
    /**
     * Declared before any property that calls isGaining(). Initializers run top to bottom, so
     * those properties depend on this order.
     */
    private val gainMilliAmpere = solarData.gain * SolarFormatter.MILLI_UNIT
    private val drainMilliAmpere = solarData.drain * SolarFormatter.MILLI_UNIT
    /**
     * Always non-negative, and the sign is added separately. Example: gain 0.25 and drain 0.1 give
     * 250 and 100, so the difference is 150, formatted as "150.0".
     */
    val netDifference = Math.abs(gainMilliAmpere - drainMilliAmpere)

    private val gainText = SolarFormatter.formatter.format(gainMilliAmpere)
    private val drainText = SolarFormatter.formatter.format(drainMilliAmpere)
    private val netDifferenceText = SolarFormatter.formatter.format(netDifference)
    val gainDisplay = "+$gainText ${Sydalio.getStringForView(context.resources, R.string.home_solar_data_milliampere_unit)}"
    val drainDisplay = "-$drainText ${Sydalio.getStringForView(context.resources, R.string.home_solar_data_milliampere_unit)}"
    val netDifferenceLabelText: String = Sydalio.getStringForView(context.resources, netDifferenceLabelResId())
    val netDifferenceDisplay = "${netDifferenceSign()}$netDifferenceText ${Sydalio.getStringForView(context.resources, R.string.home_solar_data_milliampere_unit)}"

    /**
     * Equal gain and drain count as not gaining. A zero difference therefore shows the draining
     * label, a "-" sign and the minus icons.
     */
    fun isGaining(): Boolean = gainMilliAmpere - drainMilliAmpere > 0

    private fun netDifferenceLabelResId(): Int {
        return if (isGaining()) {
            R.string.home_solar_data_gaining
        } else {
            R.string.home_solar_data_draining
        }
    }

    private fun netDifferenceSign(): String {
        return if (isGaining()) "+" else "-"
    }

    val isNotCharging: Boolean
        get() = !isCharging

    /**
     * Returns the text only while isCharging is true. Otherwise it returns an empty string.
     */
    val chargingDisabledText: String
        get() = if (isCharging) Sydalio.getStringForView(context.resources, R.string.home_solar_data_charging_disabled) else ""
    val simplifiedLabelResId: Int
        get() = if (isGaining()) {
            R.string.home_solar_data_simplified_charging
        } else {
            R.string.home_solar_data_simplified_discharging
        }

    /**
     * Charging takes priority and shows the bolt. Simplified mode shows plus or minus by trend.
     * The detailed mode has no icon.
     */
    val icon: Drawable? = when {
        isCharging -> ContextCompat.getDrawable(context, R.drawable.bolt)
        isSimplified -> ContextCompat.getDrawable(context, if (isGaining()) R.drawable.ic_plus else R.drawable.ic_minus)
        else -> null
    }

    val trendIcon: Drawable?
        get() = ContextCompat.getDrawable(
            context,
            if (isGaining()) R.drawable.plus_small_black else R.drawable.minus_small_black
        )

    /**
     * Uses the same priority as icon: a USB hint while charging, then the simplified label, then
     * the gaining or draining label.
     */
    val hintText: String = Sydalio.getStringForView(
        context.resources,
        when {
            isCharging -> R.string.home_solar_data_hint_usb_charging
            isSimplified -> simplifiedLabelResId
            else -> netDifferenceLabelResId()
        }
    )

    /**
     * Filled only in the detailed, non-charging mode, for example "+150.0 " followed by the unit.
     * Otherwise it is empty.
     */
    val netDifferenceSignedText = if (!isCharging && !isSimplified) {
        "${netDifferenceSign()}$netDifferenceText ${Sydalio.getStringForView(context.resources, R.string.home_solar_data_milliampere_unit)}"
    } else {
        ""
    }
}
