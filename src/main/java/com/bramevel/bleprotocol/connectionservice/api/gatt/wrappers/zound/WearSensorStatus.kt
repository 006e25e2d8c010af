package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

/**
 * Holder class of status (mostly wearing detection) information
 */
data class WearSensorStatus(
    var sensorsNumber: Int,
    var rightOnEar: Boolean,
    var leftOnEar: Boolean,
)
