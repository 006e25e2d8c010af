/*
 * Throwable carrying an ErrorType with its message, so handlers can branch on the failure kind.
 */
package com.bramevel.bt.connectionservice.model.errors

class AdidasThrowable(
    val type: ErrorType,
    message: String,
) : Throwable(message) {
    enum class ErrorType {
        SCAN_NO_DEVICES_FOUND,
        SCAN_CURRENT_DEVICE_NOT_FOUND,
        SCAN_FAILED,
        OTA_FAILED,
    }
}
