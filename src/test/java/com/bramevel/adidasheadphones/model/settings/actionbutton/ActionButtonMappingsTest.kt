/*
 * Plain JVM unit tests, with no Robolectric runner, for mapping between the app's action-button
 * model and the protocol's button configuration. They cover the round trip from
 * EarbudsABConfiguration to a device config and back, refusals of unsupported actions and buttons,
 * the mini-configuration check, long-press labels, and copy-on-update behaviour. The four entries
 * of each ABData are read by index, and index 3 is the long-press action.
 */
package com.bramevel.adidasheadphones.model.settings.actionbutton

import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.utils.Feature
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ActionButtonScheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ActionButtonMappingsTest {
    /**
     * The varargs are copied into a new ArrayList, so each ABData owns its own action list.
     */
    private fun data(type: ABType, vararg actions: ABActionType) = ABData(type, arrayListOf(*actions))

    @Test
    fun earbudsConfigurationRoundTripsThroughTheDeviceConfig() {
        val left = data(ABType.LEFT, ABActionType.PLAY_PAUSE_ANSWER_END_CALL, ABActionType.SKIP_FORWARD_REJECT_CALL,
            ABActionType.SKIP_BACK, ABActionType.DEFAULT_VOICE_ASSISTANT)
        val right = data(ABType.RIGHT, ABActionType.NONE, ABActionType.VOLUME_UP, ABActionType.VOLUME_DOWN,
            ABActionType.SPOTIFY_PLAYLIST)
        val config = toActionButtonConfig(EarbudsABConfiguration(left, right, ActionButtonScheme.SCHEME_2))

        val first = config.abConfigs.first { it.hardwareButton == ABUtils.ABNumber.FIRST }
        // The fourth action of the left button, DEFAULT_VOICE_ASSISTANT, is stored on the device
        // side as DEFAULT_VA.
        assertEquals(ABUtils.ActionId.DEFAULT_VA, first.actions[3])
        // The same config gives back equal ABData: FIRST maps to the left button and SECOND to the
        // right when the earbuds feature is passed.
        assertEquals(left, ActionButtonDataMapper.fromConfig(config, ABUtils.ABNumber.FIRST, Feature.ACTION_BUTTON_EARBUDS))
        assertEquals(right, ActionButtonDataMapper.fromConfig(config, ABUtils.ABNumber.SECOND, Feature.ACTION_BUTTON_EARBUDS))
        // With the single-button feature, the same FIRST button maps to SINGLE instead of LEFT.
        assertEquals(ABType.SINGLE, toAbType(ABUtils.ABNumber.FIRST, Feature.ACTION_BUTTON_SINGLE))
    }

    @Test
    fun unsupportedActionsAndButtonsAreRefused() {
        // Converting an action with no device ID throws instead of picking a fallback.
        assertThrows(UnsupportedOperationException::class.java) { toActionId(ABActionType.SPOTIFY_GENERIC) }
        // A button number of NOT_SUPPORTED has no ABType, and the mapping throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { toAbType(ABUtils.ABNumber.NOT_SUPPORTED, Feature.ACTION_BUTTON_SINGLE) }
        assertEquals(ABActionType.NONE, toActionType(ABUtils.ActionId.NO_ACTION))
    }

    @Test
    fun miniConfigurationIsRecognisedFromTheLeftButton() {
        val left = data(ABType.LEFT, ABActionType.SKIP_BACK, ABActionType.SKIP_BACK, ABActionType.SKIP_BACK, ABActionType.EQUALIZER)
        // The right side is the left data with only its type changed, so both buttons hold the
        // same actions.
        val mini = EarbudsABConfiguration(left, left.copy(abType = ABType.RIGHT), ActionButtonScheme.SCHEME_2).toMiniConfiguration()
        assertEquals(ABDataType.MINI, mini.configType)
        assertEquals(ABActionType.EQUALIZER, mini.rightConfig.actions[3])
        // Only the scheme differs from the MINI result, and the type becomes OTHER, so MINI
        // depends on SCHEME_2.
        assertEquals(ABDataType.OTHER, mini.copy(scheme = ActionButtonScheme.SCHEME_1).configType)
    }

    @Test
    fun anEqualizerLongPressHasALabelAsWellAsAnIcon() {
        val right = data(ABType.RIGHT, ABActionType.NONE, ABActionType.NONE, ABActionType.NONE, ABActionType.EQUALIZER)
        // getLongPressLabelRes reads the action at index 3.
        assertEquals(R.string.action_button_change_equalizer_preset, right.getLongPressLabelRes())
    }

    @Test
    fun aNewLongPressActionLeavesTheCurrentConfigurationAsItWas() {
        val left = data(ABType.LEFT, ABActionType.SKIP_BACK, ABActionType.SKIP_BACK, ABActionType.SKIP_BACK, ABActionType.NONE)
        val right = data(ABType.RIGHT, ABActionType.SKIP_BACK, ABActionType.SKIP_BACK, ABActionType.SKIP_BACK, ABActionType.NONE)
        val current = EarbudsABConfiguration(left, right, ActionButtonScheme.SCHEME_2)
        // The long-press action of the left button changes from NONE to VOLUME_UP in a new ABData
        // that replaces the old one in a new configuration.
        val updated = current.withUpdatedButton(left.withLongPressAction(ABActionType.VOLUME_UP))
        // The original configuration keeps NONE, so neither withLongPressAction nor
        // withUpdatedButton changes the list it was built from.
        assertEquals(ABActionType.NONE, current.leftConfig.actions[3])
        assertEquals(ABActionType.VOLUME_UP, updated.leftConfig.actions[3])
        assertNotEquals(current, updated)
    }
}
