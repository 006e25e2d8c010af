package ota2

/**
 * Address and file name of a started OTA update.
 */
data class StartedOTAData(val address: String, val fileName: String)
