/*
 * Holds the names of the firmware storage bucket, plus the prefix, key and suffix strings for
 * OTA paths and metadata.
 */
package com.bramevel.adidasheadphones.model.ota.file

internal object OtaConstants {
    const val BUCKET_NAME = "com.bramevel.bt-fw-server"
    const val DEVICES_PREFIX = "devices/"
    const val CURRENT_VERSION_KEY = "current-version"
    const val OTA_PATH_SUFFIX = "/ota"
    const val META_DATA_KEY = "meta_data"
}
