/*
 * Holds three per-sensor bitfields and derives a playPause flag from them when it is constructed.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

class WearSensorAction(
        val firstSensor: Int = 0,
        val secondSensor: Int = 0,
        val bothSensors: Int = 0) {

    var playPause: Boolean

    init {
        val mask = WearSensorActionItem.PLAY_PAUSE.mask
        val firstSensorOn = matchesMask(firstSensor, mask)
        val secondSensorOn = matchesMask(secondSensor, mask)
        val bothSensorOn = matchesMask(bothSensors, mask)
        // True only when all the play/pause mask bits are set in firstSensor and in secondSensor,
        // and are not all set in bothSensors.
        playPause = firstSensorOn && secondSensorOn && !bothSensorOn
    }

    private fun matchesMask(value: Int, mask: Int) =
        (value and mask) == mask
}
