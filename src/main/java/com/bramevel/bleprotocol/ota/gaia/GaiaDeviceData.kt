package com.bramevel.bleprotocol.ota.gaia

/**
 * This class wrap the information about a GAIA device.
 */
data class GaiaDeviceData(val gaiaVersion: GaiaVersion, val hasTwoStageUpload: Boolean = false)
