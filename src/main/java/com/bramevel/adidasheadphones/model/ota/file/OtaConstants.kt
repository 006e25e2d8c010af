/*
 * Holds private names for a firmware storage bucket, plus the prefix, key and suffix strings for
 * OTA paths and metadata.
 */
package com.bramevel.adidasheadphones.model.ota.file

internal object OtaConstants {
    private const val BUCKET_NAME = "com.bramevel.bt-fw-server"
    private const val DEVICES_PREFIX = "devices/"
    private const val CURRENT_VERSION_KEY = "current-version"
    private const val OTA_PATH_SUFFIX = "/ota"
    private const val META_DATA_KEY = "meta_data"
}
