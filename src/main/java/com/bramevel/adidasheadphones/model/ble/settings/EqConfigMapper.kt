/*
 * Converts EQ band values to an EqConfig, first dividing each by Scaler's factor of ten.
 */
package com.bramevel.adidasheadphones.model.ble.settings

import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EQConfig as EqConfig

internal fun EQData.toEqConfig(): EqConfig {
    // Integer division truncates toward zero: 25 becomes 2 and -15 becomes -1.
    val normalizedEqData = EQData(Scaler.divideValues(toArray()))
    return EqConfig(
        normalizedEqData.bass,
        normalizedEqData.low,
        normalizedEqData.mid,
        normalizedEqData.upper,
        normalizedEqData.high,
    )
}
