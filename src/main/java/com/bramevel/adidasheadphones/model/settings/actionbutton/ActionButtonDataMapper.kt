/*
 * Builds an ABData for one chosen button of a device configuration. fromConfig picks the
 * ButtonConfiguration by position and passes it to toActionButtonData. That method converts the
 * button number with toAbType and each action ID with toActionType, so unknown IDs become NONE.
 */
package com.bramevel.adidasheadphones.model.settings.actionbutton

import com.bramevel.adidasheadphones.utils.Feature
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABConfig
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ButtonConfiguration

/**
 * A helper class for producing [ABData] models from action button configurations
 */
class ActionButtonDataMapper {

    companion object {
        private const val FIRST_BUTTON_INDEX = 0
        private const val SECOND_BUTTON_INDEX = 1

        /**
         * Maps [buttonData] to our model [ABData], converting each [ABUtils.ActionId] to its
         * [ABActionType]
         */
        private fun toActionButtonData(
            buttonData: ButtonConfiguration,
            feature: Feature,
        ): ABData =
            ABData(
                abType = toAbType(buttonData.hardwareButton, feature),
                actions = ArrayList(
                    buttonData.actions.map { actionId -> toActionType(actionId) },
                ),
            )

        /**
         * Extracts buttonData of [abNumber] index supplied from [abConfig] and
         * maps it to our model [ABData]
         *
         * @throws IllegalArgumentException if [abNumber] is not supported
         */
        fun fromConfig(
            abConfig: ABConfig,
            abNumber: ABUtils.ABNumber,
            feature: Feature,
        ): ABData {
            // The entry is chosen by its position in the set's iteration order, not by matching
            // each entry's hardwareButton field; a set with too few entries makes elementAt throw
            // IndexOutOfBoundsException.
            val buttonData = when (abNumber) {
                ABUtils.ABNumber.NOT_SUPPORTED -> throw IllegalArgumentException("Not supported button number")
                ABUtils.ABNumber.FIRST -> abConfig.abConfigs.elementAt(FIRST_BUTTON_INDEX)
                ABUtils.ABNumber.SECOND -> abConfig.abConfigs.elementAt(SECOND_BUTTON_INDEX)
            }
            // toAbType reads the entry's own button value, which can differ from abNumber; if that
            // value is NOT_SUPPORTED, it throws IllegalStateException.
            return toActionButtonData(buttonData, feature)
        }
    }
}
