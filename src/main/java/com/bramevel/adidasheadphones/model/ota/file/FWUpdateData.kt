/*
 * The firmware storage's metadata for one device type: the current firmware version and the
 * format of its image.
 */
package com.bramevel.adidasheadphones.model.ota.file

data class FWUpdateData(val version: String, val firmware: Firmware) {
    data class Firmware(val format: String?)
}
