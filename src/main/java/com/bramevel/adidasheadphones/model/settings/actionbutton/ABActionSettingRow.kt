/*
 * Describes one row of the action-button settings list and maps between row ids and the ABUtils
 * action ids sent to the device. Each RowId carries a fixed actionId. The companion turns an
 * ActionId back into a RowId and gives each row its localized label through Sydalio, its
 * drawable, and whether it can be tapped or configured. The name and iconId fields are plain
 * values, so nothing in the data class ties them to the label and icon the companion returns for
 * the id.
 */
package com.bramevel.adidasheadphones.model.settings.actionbutton

import android.content.Context

import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils

data class ABActionSettingRow(
    val id: RowId,
    val name: String,
    val iconId: Int,
) {
    /**
     * Several rows share one actionId, so actionId alone cannot tell them apart. SPOTIFY_GENERAL,
     * ADIDAS_RUNNING_GENERAL and DO_NOTHING all carry NO_ACTION, and GOOGLE_VA and the three
     * GVA_*_PRESS rows all carry GOOGLE_VA.
     */
    enum class RowId {
        DEFAULT_VA { override val actionId = ABUtils.ActionId.DEFAULT_VA },
        SPOTIFY_GENERAL { override val actionId = ABUtils.ActionId.NO_ACTION },
        SPOTIFY_PLAYLIST { override val actionId = ABUtils.ActionId.CUSTOM_SPOTIFY_PLAYLIST },
        SPOTIFY_ARTIST { override val actionId = ABUtils.ActionId.CUSTOM_SPOTIFY_ARTIST },
        SPOTIFY_ALBUM { override val actionId = ABUtils.ActionId.CUSTOM_SPOTIFY_ALBUM },
        GOOGLE_VA { override val actionId = ABUtils.ActionId.GOOGLE_VA },
        EQUALIZER { override val actionId = ABUtils.ActionId.EQUALIZER_PRESETS },
        DO_NOTHING { override val actionId = ABUtils.ActionId.NO_ACTION },
        GVA_SINGLE_PRESS { override val actionId = ABUtils.ActionId.GOOGLE_VA },
        GVA_DOUBLE_PRESS { override val actionId = ABUtils.ActionId.GOOGLE_VA },
        GVA_LONG_PRESS { override val actionId = ABUtils.ActionId.GOOGLE_VA },
        ADIDAS_RUNNING_GENERAL { override val actionId = ABUtils.ActionId.NO_ACTION },
        ADIDAS_RUNNING_START_STOP { override val actionId = ABUtils.ActionId.CUSTOM_ADIDAS_RUNNING_START_STOP },
        ADIDAS_RUNNING_PAUSE_RESUME { override val actionId = ABUtils.ActionId.CUSTOM_ADIDAS_RUNNING_PAUSE_RESUME },
        SOLAR_CHARGING_CHECK { override val actionId = ABUtils.ActionId.SOLAR_CHARGING_CHECK },
        ;

        abstract val actionId: ABUtils.ActionId

        companion object {
            /**
             * This is the reverse of actionId, but it does not round-trip:
             * SPOTIFY_GENERAL.actionId is NO_ACTION, and fromActionId(NO_ACTION) gives DO_NOTHING;
             * likewise GVA_LONG_PRESS comes back as GOOGLE_VA. Any ActionId not listed here throws
             * UnsupportedOperationException, so callers must handle that for device values outside
             * this set.
             */
            fun fromActionId(actionId: ABUtils.ActionId): RowId = when (actionId) {
                ABUtils.ActionId.NO_ACTION -> DO_NOTHING
                ABUtils.ActionId.DEFAULT_VA -> DEFAULT_VA
                ABUtils.ActionId.GOOGLE_VA -> GOOGLE_VA
                ABUtils.ActionId.EQUALIZER_PRESETS -> EQUALIZER
                ABUtils.ActionId.CUSTOM_SPOTIFY_PLAYLIST -> SPOTIFY_PLAYLIST
                ABUtils.ActionId.CUSTOM_SPOTIFY_ARTIST -> SPOTIFY_ARTIST
                ABUtils.ActionId.CUSTOM_SPOTIFY_ALBUM -> SPOTIFY_ALBUM
                ABUtils.ActionId.CUSTOM_ADIDAS_RUNNING_START_STOP -> ADIDAS_RUNNING_START_STOP
                ABUtils.ActionId.CUSTOM_ADIDAS_RUNNING_PAUSE_RESUME -> ADIDAS_RUNNING_PAUSE_RESUME
                ABUtils.ActionId.SOLAR_CHARGING_CHECK -> SOLAR_CHARGING_CHECK
                else -> throw UnsupportedOperationException("Not supported yet")
            }

            /**
             * Rows without their own branch, such as DO_NOTHING, SPOTIFY_GENERAL,
             * ADIDAS_RUNNING_GENERAL and GOOGLE_VA, get the do-nothing text from the else branch.
             * A newly added RowId also gets that text unless it is given a branch here.
             */
            fun getLabelText(context: Context, type: RowId): String = when (type) {
                DEFAULT_VA -> Sydalio.getStringForView(context, R.string.action_button_default_voice_assistant)
                SPOTIFY_PLAYLIST -> Sydalio.getStringForView(context, R.string.action_button_play_spotify_playlist)
                SPOTIFY_ARTIST -> Sydalio.getStringForView(context, R.string.action_button_play_spotify_artist)
                SPOTIFY_ALBUM -> Sydalio.getStringForView(context, R.string.action_button_play_spotify_album)
                EQUALIZER -> Sydalio.getStringForView(context, R.string.action_button_change_equalizer_preset)
                GVA_SINGLE_PRESS -> Sydalio.getStringForView(context, R.string.action_button_google_single_press_description)
                GVA_DOUBLE_PRESS -> Sydalio.getStringForView(context, R.string.action_button_google_double_press_description)
                GVA_LONG_PRESS -> Sydalio.getStringForView(context, R.string.action_button_google_long_press_description)
                ADIDAS_RUNNING_START_STOP -> Sydalio.getStringForView(context, R.string.action_button_adidas_running_start)
                ADIDAS_RUNNING_PAUSE_RESUME -> Sydalio.getStringForView(context, R.string.action_button_adidas_running_pause)
                SOLAR_CHARGING_CHECK -> Sydalio.getStringForView(context, R.string.action_button_action_light_check)
                else -> Sydalio.getStringForView(context, R.string.action_button_custom_do_nothing)
            }
            /**
             * Uses the same fallback as getLabelText: any row not listed, for example EQUALIZER or
             * DO_NOTHING, gets ic_no_action.
             */
            fun getIconRes(type: RowId) = when (type) {
                DEFAULT_VA -> R.drawable.ic_gva_black
                SPOTIFY_PLAYLIST -> R.drawable.ic_spotify
                SPOTIFY_ARTIST -> R.drawable.ic_spotify
                SPOTIFY_ALBUM -> R.drawable.ic_spotify
                GVA_SINGLE_PRESS -> R.drawable.ic_google_assistant
                GVA_DOUBLE_PRESS -> R.drawable.ic_google_assistant
                GVA_LONG_PRESS -> R.drawable.ic_google_assistant
                ADIDAS_RUNNING_START_STOP -> R.drawable.ic_runtastic_icon
                ADIDAS_RUNNING_PAUSE_RESUME -> R.drawable.ic_runtastic_icon
                SOLAR_CHARGING_CHECK -> R.drawable.ic_light_indicator
                else -> R.drawable.ic_no_action
            }
            /**
             * Only the three GVA press rows return false. isConfigurable below also returns false
             * for SOLAR_CHARGING_CHECK, so that row can be tapped but not configured.
             */
            fun isTappable(action: RowId) = when (action) {
                GVA_SINGLE_PRESS, GVA_DOUBLE_PRESS, GVA_LONG_PRESS -> false
                else -> true
            }
            fun isConfigurable(action: RowId) = when (action) {
                GVA_SINGLE_PRESS, GVA_DOUBLE_PRESS, GVA_LONG_PRESS -> false
                SOLAR_CHARGING_CHECK -> false
                else -> true
            }
        }
    }
}
