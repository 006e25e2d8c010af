/*
 * Holds an eco charging state plus extended settings, which are null when only the state is sent.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

data class EcoChargingConfig(val state: EcoChargingState, val extendedConfig: EcoChargingExtendedConfig?)
