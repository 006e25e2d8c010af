/*
 * The status a GaiaResult carries.
 */
package com.bramevel.bleprotocol.ota.gaia

internal enum class GaiaResultStatus {
    SUCCESS,
    IN_PROGRESS,
    FAIL
}
