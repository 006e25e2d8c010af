/*
 * Holds one button's side and its ordered action slots, and maps the action in the long-press slot
 * to an icon and a label resource for display. The actions list is mutable; withLongPressAction
 * returns a copy holding its own list. Every long-press lookup indexes slot 3, so the list
 * needs at least four entries or it throws IndexOutOfBoundsException.
 */
package com.bramevel.adidasheadphones.model.settings.actionbutton

import com.bramevel.adidasheadphones.R

data class ABData(
    val abType: ABType,
    val actions: ArrayList<ABActionType>,
) {
    companion object {
        const val FIRST_INDEX = 0
        const val SECOND_INDEX = 1
        const val THIRD_INDEX = 2
        /**
         * LONG_PRESS_INDEX is the only slot this class reads or writes.
         */
        const val LONG_PRESS_INDEX = 3
        const val FOURTH_INDEX = 4
    }

    fun withLongPressAction(customAction: ABActionType): ABData {
        // The list is copied before the change, so this ABData keeps its own action.
        val newActions = ArrayList(actions)
        newActions[LONG_PRESS_INDEX] = customAction
        return this.copy(actions = newActions)
    }

    /**
     * Generic and specific Spotify or running types share one icon; types with no branch, such as
     * SKIP_BACK or PLAY_PAUSE_ANSWER_END_CALL, throw IllegalArgumentException.
     */
    fun getLongPressIconRes(): Int =
        when (actions[LONG_PRESS_INDEX]) {
            ABActionType.NONE -> R.drawable.ic_no_action_states
            ABActionType.NOISE_CONTROL_OFF_TRA,
            ABActionType.NOISE_CONTROL_OFF_ANC_TRA,
            ABActionType.NOISE_CONTROL_ANC_TRA,
            ABActionType.NOISE_CONTROL_OFF_ANC,
            -> R.drawable.ic_sound_mode_small_states

            ABActionType.DEFAULT_VOICE_ASSISTANT -> R.drawable.ic_gva_states
            ABActionType.ADIDAS_GENERIC,
            ABActionType.ADIDAS_RUNNING_START_STOP,
            ABActionType.ADIDAS_RUNNING_PAUSE_RESUME,
            -> R.drawable.ic_runtastic_icon

            ABActionType.SPOTIFY_GENERIC,
            ABActionType.SPOTIFY_PLAYLIST,
            ABActionType.SPOTIFY_ARTIST,
            ABActionType.SPOTIFY_ALBUM,
            -> R.drawable.ic_spotify

            ABActionType.VOLUME_UP,
            ABActionType.VOLUME_DOWN,
            -> R.drawable.ic_volume_control_states

            ABActionType.EQUALIZER -> R.drawable.ic_custom_states
            else -> throw IllegalArgumentException("Invalid action: ${actions[LONG_PRESS_INDEX]}")
        }

    fun getSideLabelRes(): Int =
        when (abType) {
            // Only earbud sides have a label; SINGLE throws UnsupportedOperationException.
            ABType.SINGLE -> throw UnsupportedOperationException()
            ABType.LEFT -> R.string.custom_actions_left_uc
            ABType.RIGHT -> R.string.custom_actions_right_uc
        }
    /**
     * As in the icon lookup, types with no branch throw IllegalArgumentException.
     */
    fun getLongPressLabelRes(): Int =
        when (actions[LONG_PRESS_INDEX]) {
            ABActionType.NONE -> R.string.custom_actions_do_nothing
            ABActionType.NOISE_CONTROL_OFF_TRA,
            ABActionType.NOISE_CONTROL_OFF_ANC_TRA,
            ABActionType.NOISE_CONTROL_ANC_TRA,
            ABActionType.NOISE_CONTROL_OFF_ANC,
            -> R.string.custom_actions_noise_control

            ABActionType.DEFAULT_VOICE_ASSISTANT -> R.string.action_button_default_voice_assistant
            ABActionType.ADIDAS_GENERIC,
            ABActionType.ADIDAS_RUNNING_START_STOP,
            ABActionType.ADIDAS_RUNNING_PAUSE_RESUME,
            -> R.string.action_button_adidas_running

            ABActionType.SPOTIFY_GENERIC,
            ABActionType.SPOTIFY_PLAYLIST,
            ABActionType.SPOTIFY_ARTIST,
            ABActionType.SPOTIFY_ALBUM,
            -> R.string.action_button_spotify_action_title_uc

            ABActionType.VOLUME_UP -> R.string.action_button_volume_up
            ABActionType.VOLUME_DOWN -> R.string.action_button_volume_down
            ABActionType.EQUALIZER -> R.string.action_button_change_equalizer_preset
            else -> throw IllegalArgumentException("Invalid action: ${actions[LONG_PRESS_INDEX]}")
        }
}
