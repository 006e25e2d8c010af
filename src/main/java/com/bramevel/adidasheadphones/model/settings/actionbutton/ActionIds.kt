/*
 * Converts between a device action-button configuration and a flat array of action IDs, for the
 * first button only, and always tags new configurations with SCHEME_1.
 */
package com.bramevel.adidasheadphones.model.settings.actionbutton

import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABConfig
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ActionButtonScheme
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ButtonConfiguration

/**
 * Throws NoSuchElementException when no configuration belongs to the FIRST button.
 */
fun ABConfig.toActionIds(): Array<ABUtils.ActionId> =
    abConfigs.first { it.hardwareButton == ABUtils.ABNumber.FIRST }.actions.toTypedArray()

fun toActionButtonConfig(actions: Array<ABUtils.ActionId>): ABConfig =
    ABConfig(
        setOf(ButtonConfiguration(ABUtils.ABNumber.FIRST, listOf(*actions))),
        ActionButtonScheme.SCHEME_1,
    )
