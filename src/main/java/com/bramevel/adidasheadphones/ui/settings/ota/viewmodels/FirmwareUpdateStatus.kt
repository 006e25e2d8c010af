/*
 * Outcome of a firmware check: an available version string, or none.
 */
package com.bramevel.adidasheadphones.ui.settings.ota.viewmodels

sealed class FirmwareUpdateStatus {

    data class Available(val versionNumber: String) : FirmwareUpdateStatus()

    object NotAvailable : FirmwareUpdateStatus()

}
