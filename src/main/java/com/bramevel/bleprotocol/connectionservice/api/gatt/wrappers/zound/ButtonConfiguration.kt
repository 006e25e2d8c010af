/*
 * Pairs a hardware button number with a list of action ids.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

data class ButtonConfiguration(
    val hardwareButton: ABUtils.ABNumber,
    val actions: List<ABUtils.ActionId>,
)
