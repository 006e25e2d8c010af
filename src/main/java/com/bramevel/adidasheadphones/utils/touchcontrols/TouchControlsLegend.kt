/*
 * Builds the rows of the touch-controls legend for an earbud action-button configuration and plays
 * each row's vibration. A row's position index picks its gesture, where 0 is single tap, 1 double
 * tap, 2 triple tap, 3 hold and 4 tap-and-hold. That index selects the icon, the title and the
 * haptic pattern, while the row's action type selects the labels. Rows are sorted so that hold
 * comes last. performHaptic turns a row's pattern into a one-shot vibration waveform.
 */
package com.bramevel.adidasheadphones.utils.touchcontrols

import android.content.Context
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionType
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionType.NONE
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionType.PLAY_PAUSE_ANSWER_END_CALL
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionType.REJECT_CALL
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionType.SKIP_BACK
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionType.SKIP_FORWARD_REJECT_CALL
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionType.SPOTIFY_TAP_GO
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABLegendRow
import com.bramevel.adidasheadphones.model.settings.actionbutton.EarbudsABConfiguration
import timber.log.Timber

@StabilityInferred(parameters = 0)
object TouchControlsLegend {

    /**
     * Indexed by gesture position. The values are durations in milliseconds that alternate on and
     * off, with even entries vibrating and odd entries pausing, which matches the amplitudes built
     * in performHaptic.
     */
    private val HAPTIC_PATTERNS = arrayOf<List<Long>>(
        listOf(50L), // 1 tap
        listOf(50L, 300L, 50L), // 2 tap
        listOf(50L, 300L, 50L, 300L, 50L), // 3 tap
        listOf(500L), // hold
        listOf(50L, 300L, 500L) // tap-and-hold
    )

    /**
     * Produces three row lists: standard, mini, and one where every action is NONE with custom
     * actions unsupported. Rows in that last list get the none toggle label and a null title.
     */
    fun buildLegendGroups(configuration: EarbudsABConfiguration) = arrayOf(
        buildLegendRows(configuration.toStandardConfiguration().leftConfig.actions),
        buildLegendRows(configuration.toMiniConfiguration().leftConfig.actions),
        // One unassigned row per configured action
        buildLegendRows((0 until configuration.leftConfig.actions.size).map { NONE }, false)
    )

    /**
     * Pairs each row with its index so the comparator can order rows by gesture, then discards the
     * index. An index above 4 makes getGestureIconRes throw, so action lists longer than five
     * entries fail.
     */
    private fun buildLegendRows(
        actions: List<ABActionType>,
        supportsCustomAction: Boolean = true
    ) = actions
        .withIndex()
        .map { indexedActionType ->
            indexedActionType.index to ABLegendRow(
                left = getToggleLabelRes(
                    index = indexedActionType.index,
                    abActionType = indexedActionType.value,
                    supportsCustomAction = supportsCustomAction
                ),
                gestureIcon = getGestureIconRes(indexedActionType.index),
                right = getActionLabelRes(indexedActionType.value),
                gestureLabel = getActionTitleRes(
                    action = indexedActionType.index,
                    abActionType = indexedActionType.value,
                    supportsCustomAction = supportsCustomAction
                ),
                hapticPattern = HAPTIC_PATTERNS[indexedActionType.index]
            )
        }
        .sortedWith(LegendRowComparator())
        .map { it.second }

    // Moves the hold row to the end
    private class LegendRowComparator : Comparator<Pair<Int, ABLegendRow>> {
        override fun compare(o1: Pair<Int, ABLegendRow>, o2: Pair<Int, ABLegendRow>): Int {
            // Index 3 is mapped to 100 so hold sorts after every other gesture. For example,
            // indices 0, 1, 2, 3, 4 come out as 0, 1, 2, 4, 3.
            val first = o1.first.let { action -> if (action == 3) 100 else action }
            val second = o2.first.let { action -> if (action == 3) 100 else action }

            return compareValues(first, second)
        }
    }

    @DrawableRes
    private fun getGestureIconRes(index: Int) = when (index) {
        0 -> R.drawable.gesture_tap
        1 -> R.drawable.gesture_double_tap
        2 -> R.drawable.gesture_triple_tap
        3 -> R.drawable.gesture_hold
        4 -> R.drawable.gesture_tap_hold
        else -> throw IllegalArgumentException("Unsupported: $index")
    }

    @StringRes
    private fun getToggleLabelRes(
        index: Int,
        abActionType: ABActionType,
        supportsCustomAction: Boolean
    ): Int = when (abActionType) {
        REJECT_CALL -> R.string.ab_touch_controls_toggle_action_none
        SKIP_FORWARD_REJECT_CALL -> R.string.ab_touch_controls_toggle_action_skip_forward
        PLAY_PAUSE_ANSWER_END_CALL -> R.string.ab_touch_controls_toggle_action_play_pouse
        SKIP_BACK -> R.string.ab_touch_controls_toggle_action_skip_backward
        SPOTIFY_TAP_GO -> R.string.ab_touch_controls_toggle_action_spotify
        // An unassigned hold slot shows the custom label only when custom actions are supported,
        // and shows none otherwise.
        NONE -> if (supportsCustomAction && index == 3) {
            R.string.ab_touch_controls_toggle_action_custom
        } else {
            R.string.ab_touch_controls_toggle_action_none
        }

        else -> R.string.ab_touch_controls_toggle_action_custom
    }

    @StringRes
    private fun getActionLabelRes(abActionType: ABActionType): Int = when (abActionType) {
        PLAY_PAUSE_ANSWER_END_CALL -> R.string.ab_touch_controls_toggle_action_answer_end
        REJECT_CALL, SKIP_FORWARD_REJECT_CALL -> R.string.ab_touch_controls_toggle_action_recject
        else -> R.string.ab_touch_controls_toggle_action_none
    }

    @StringRes
    private fun getActionTitleRes(
        action: Int,
        abActionType: ABActionType,
        supportsCustomAction: Boolean
    ): Int? = if (abActionType == NONE && !supportsCustomAction) {
        null
    } else {
        when (action) {
            0 -> R.string.ab_touch_controls_gesture_single_tap
            1 -> R.string.ab_touch_controls_gesture_double_tap
            2 -> R.string.ab_touch_controls_gesture_triple_tap
            3 -> R.string.ab_touch_controls_gesture_hold
            4 -> R.string.ab_touch_controls_gesture_tap_and_hold
            else -> R.string.ab_touch_controls_toggle_action_custom
        }
    }

    /**
     * VibrationEffect needs API 26 or higher. On older versions the method only logs and does not
     * vibrate.
     */
    fun performHaptic(context: Context, abLegendRow: ABLegendRow) {
        if (SDK_INT >= Build.VERSION_CODES.O) {

            // If no Vibrator service is available, nothing happens.
            ContextCompat.getSystemService(context, Vibrator::class.java)?.let { vibrator ->
                vibrator.vibrate(
                    VibrationEffect.createWaveform(
                        abLegendRow.hapticPattern.toLongArray(),
                        abLegendRow.hapticPattern.mapIndexed { index, _ ->
                            if (index % 2 == 0) {
                                // Even positions vibrate at amplitude 40 and odd positions are
                                // silent. The double tap pattern 50, 300, 50 gets amplitudes 40,
                                // 0, 40, meaning 50 ms on, 300 ms off, 50 ms on. The repeat index
                                // of -1 plays the waveform once.
                                40
                            } else {
                                0
                            }
                        }.toIntArray(),
                        -1
                    )
                )
            }
        } else {
            Timber.d("Haptics not supported on this SDK LEVEL: $SDK_INT")
        }
    }
}
