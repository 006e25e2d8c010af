/*
 * Enumerates three end states of a firmware update: completed, failed and aborted.
 */
package com.bramevel.adidasheadphones.ui.utils.events

enum class FirmwareUpdateState {
    COMPLETED,
    FAILED,
    ABORTED
}
