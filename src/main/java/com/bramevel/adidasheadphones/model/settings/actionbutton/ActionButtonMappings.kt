/*
 * Translates action-button settings between the app model and the device configuration, in both
 * directions. Going out, toActionButtonConfig builds one ButtonConfiguration per button through
 * toButtonData, which maps the button type with toAbNumber and each action with toActionId. Coming
 * in, toAbType and toActionType turn device button numbers and action IDs back into app types.
 * toAbType needs the Feature argument because the device number alone cannot tell a single button
 * from a left earbud.
 */
package com.bramevel.adidasheadphones.model.settings.actionbutton

import com.bramevel.adidasheadphones.utils.Feature
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABConfig
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ActionButtonScheme
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ButtonConfiguration

/**
 * Both model shapes are sent with SCHEME_1: earbuds produce one entry per side, and a single
 * button produces one entry.
 */
fun toActionButtonConfig(data: ActionButtonModel): ABConfig =
    when (data) {
        is SingleABConfiguration -> ABConfig(
            setOf(toButtonData(data.singleConfig)),
            ActionButtonScheme.SCHEME_1,
        )

        is EarbudsABConfiguration -> ABConfig(
            setOf(
                toButtonData(data.leftConfig),
                toButtonData(data.rightConfig),
            ),
            ActionButtonScheme.SCHEME_1,
        )
    }

/**
 * The earbuds' configuration as the settings write it back: both sides, in the scheme it was read
 * in, so a SCHEME_2 preset stays one.
 */
fun EarbudsABConfiguration.toEarbudsActionButtonConfig(): ABConfig =
    ABConfig(setOf(toButtonData(leftConfig), toButtonData(rightConfig)), scheme)

/**
 * Returns a [ButtonConfiguration] object with Action ID values corresponding to
 * the selected Action Types in [data]
 */
fun toButtonData(data: ABData): ButtonConfiguration {
    // map keeps list order, so each action's index in ABData is its position in actions; for
    // example, the long-press slot at index 3 stays at index 3.
    return ButtonConfiguration(
        hardwareButton = toAbNumber(data.abType),
        actions = data.actions.map { actionType -> toActionId(actionType) },
    )
}

/**
 * Convert abNumber: [ABUtils.ABNumber] and non-ABUtils [Feature] into ActionButton type
 * [ABType]
 *
 * @throws IllegalStateException if [abNumber] is not supported
 */
fun toAbType(abNumber: ABUtils.ABNumber, buttonFeature: Feature): ABType =
    when (abNumber) {
        // NOT_SUPPORTED has no app type, so error() fails with IllegalStateException.
        ABUtils.ABNumber.NOT_SUPPORTED -> error("Button ID not supported")
        // FIRST is shared: with ACTION_BUTTON_SINGLE it becomes SINGLE, and with
        // ACTION_BUTTON_EARBUDS it becomes LEFT.
        ABUtils.ABNumber.FIRST -> {
            when (buttonFeature) {
                Feature.ACTION_BUTTON_SINGLE -> ABType.SINGLE
                Feature.ACTION_BUTTON_EARBUDS -> ABType.LEFT
            }
        }

        // SECOND always maps to RIGHT, whatever the feature.
        ABUtils.ABNumber.SECOND -> ABType.RIGHT
    }

/**
 * Convert [ABType] to [ABUtils.ABNumber]
 */
fun toAbNumber(abType: ABType): ABUtils.ABNumber =
    when (abType) {
        // SINGLE and LEFT both map to FIRST, so this is not a full inverse of toAbType: LEFT
        // becomes FIRST, and FIRST returns to LEFT only when toAbType is given
        // ACTION_BUTTON_EARBUDS.
        ABType.SINGLE, ABType.LEFT -> ABUtils.ABNumber.FIRST
        ABType.RIGHT -> ABUtils.ABNumber.SECOND
    }

/**
 * For a given [ABUtils.ActionId] does a reverse lookup to return the corresponding [ABActionType],
 * or [ABActionType.NONE] if there is none
 */
fun toActionType(actionId: ABUtils.ActionId): ABActionType = when (actionId) {
    // Every ID not listed, including NO_ACTION, falls to the else branch and becomes NONE, so
    // unknown device values never throw here.
    ABUtils.ActionId.ANC_TRA_NC -> ABActionType.NOISE_CONTROL_ANC_TRA
    ABUtils.ActionId.ANC_PBO_TRA_NC -> ABActionType.NOISE_CONTROL_OFF_ANC_TRA
    ABUtils.ActionId.ANC_PBO_TRA -> ABActionType.NOISE_CONTROL_OFF_TRA
    ABUtils.ActionId.ANC_PBO_NC -> ABActionType.NOISE_CONTROL_OFF_ANC
    ABUtils.ActionId.DEFAULT_VA -> ABActionType.DEFAULT_VOICE_ASSISTANT
    ABUtils.ActionId.CUSTOM_SPOTIFY_PLAYLIST -> ABActionType.SPOTIFY_PLAYLIST
    ABUtils.ActionId.CUSTOM_SPOTIFY_ARTIST -> ABActionType.SPOTIFY_ARTIST
    ABUtils.ActionId.CUSTOM_SPOTIFY_ALBUM -> ABActionType.SPOTIFY_ALBUM
    ABUtils.ActionId.CUSTOM_ADIDAS_RUNNING_START_STOP -> ABActionType.ADIDAS_RUNNING_START_STOP
    ABUtils.ActionId.CUSTOM_ADIDAS_RUNNING_PAUSE_RESUME -> ABActionType.ADIDAS_RUNNING_PAUSE_RESUME
    ABUtils.ActionId.EQUALIZER_SLOTS -> ABActionType.EQUALIZER
    ABUtils.ActionId.PLAY_PAUSE_ANSWER_END_CALL -> ABActionType.PLAY_PAUSE_ANSWER_END_CALL
    ABUtils.ActionId.VOLUME_UP -> ABActionType.VOLUME_UP
    ABUtils.ActionId.VOLUME_DOWN -> ABActionType.VOLUME_DOWN
    ABUtils.ActionId.SKIP_FORWARD_REJECT_CALL -> ABActionType.SKIP_FORWARD_REJECT_CALL
    ABUtils.ActionId.SKIP_BACK -> ABActionType.SKIP_BACK
    ABUtils.ActionId.REJECT_CALL -> ABActionType.REJECT_CALL
    ABUtils.ActionId.SPOTIFY_TAP_GO -> ABActionType.SPOTIFY_TAP_GO
    else -> ABActionType.NONE
}

/**
 * Gets the action ID to be used to configure [abActionType] for an action button
 *
 * @throws UnsupportedOperationException if [abActionType] has no action ID
 */
fun toActionId(abActionType: ABActionType): ABUtils.ActionId =
    when (abActionType) {
        // NONE is written as NO_ACTION, which toActionType reads back as NONE, so an empty slot
        // survives a round trip.
        ABActionType.NONE -> ABUtils.ActionId.NO_ACTION
        ABActionType.NOISE_CONTROL_OFF_TRA -> ABUtils.ActionId.ANC_PBO_TRA
        ABActionType.NOISE_CONTROL_OFF_ANC_TRA -> ABUtils.ActionId.ANC_PBO_TRA_NC
        ABActionType.NOISE_CONTROL_ANC_TRA -> ABUtils.ActionId.ANC_TRA_NC
        ABActionType.NOISE_CONTROL_OFF_ANC -> ABUtils.ActionId.ANC_PBO_NC
        ABActionType.DEFAULT_VOICE_ASSISTANT -> ABUtils.ActionId.DEFAULT_VA
        ABActionType.SPOTIFY_PLAYLIST -> ABUtils.ActionId.CUSTOM_SPOTIFY_PLAYLIST
        ABActionType.SPOTIFY_ARTIST -> ABUtils.ActionId.CUSTOM_SPOTIFY_ARTIST
        ABActionType.SPOTIFY_ALBUM -> ABUtils.ActionId.CUSTOM_SPOTIFY_ALBUM
        ABActionType.ADIDAS_RUNNING_START_STOP -> ABUtils.ActionId.CUSTOM_ADIDAS_RUNNING_START_STOP
        ABActionType.ADIDAS_RUNNING_PAUSE_RESUME -> ABUtils.ActionId.CUSTOM_ADIDAS_RUNNING_PAUSE_RESUME
        ABActionType.EQUALIZER -> ABUtils.ActionId.EQUALIZER_SLOTS
        ABActionType.PLAY_PAUSE_ANSWER_END_CALL -> ABUtils.ActionId.PLAY_PAUSE_ANSWER_END_CALL
        ABActionType.VOLUME_UP -> ABUtils.ActionId.VOLUME_UP
        ABActionType.VOLUME_DOWN -> ABUtils.ActionId.VOLUME_DOWN
        ABActionType.SKIP_FORWARD_REJECT_CALL -> ABUtils.ActionId.SKIP_FORWARD_REJECT_CALL
        ABActionType.SKIP_BACK -> ABUtils.ActionId.SKIP_BACK
        ABActionType.REJECT_CALL -> ABUtils.ActionId.REJECT_CALL
        // Any type without a branch, such as ADIDAS_GENERIC or SPOTIFY_GENERIC, reaches the else
        // and throws UnsupportedOperationException, so it cannot be sent to the device.
        ABActionType.SPOTIFY_TAP_GO -> ABUtils.ActionId.SPOTIFY_TAP_GO
        else -> throw UnsupportedOperationException("Unsupported type $abActionType")
    }
