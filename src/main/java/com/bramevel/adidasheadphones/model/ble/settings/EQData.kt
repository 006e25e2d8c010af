/*
 * Holds five equaliser band values, from bass to high, built from a raw array or from an EqConfig
 * mapped to scaled values. The bands can be read and set by ValueType and copied out in input
 * order. They are compared by value, so equals and hashCode follow the mutable fields.
 */
package com.bramevel.adidasheadphones.model.ble.settings

import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EQConfig as EqConfig
import java.util.Objects

class EQData(data: IntArray) {

    var bass: Int
    var low: Int
    var mid: Int
    var upper: Int
    var high: Int

    init {
        // Any array without exactly five entries throws IllegalArgumentException. The index order
        // bass, low, mid, upper, high is shared with toArray and matchesValues.
        require(data.size == 5)
        bass = data[0]
        low = data[1]
        mid = data[2]
        upper = data[3]
        high = data[4]
    }

    constructor(eqConfig: EqConfig) : this(Scaler.toScaledValues(eqConfig))

    enum class ValueType {
        BASS,
        LOW,
        MID,
        UPPER,
        HIGH;
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This needs an exact class match rather than an instanceof check, so an instance of a
        // subclass never equals a plain EQData.
        if (other == null || javaClass != other.javaClass) return false
        val other: EQData = other as EQData
        return matchesValues(other.toArray())
    }

    private fun matchesValues(presetValues: IntArray): Boolean {
        return bass == presetValues[0] && low == presetValues[1] && mid == presetValues[2] && upper == presetValues[3] && high == presetValues[4]
    }

    override fun hashCode(): Int {
        return Objects.hash(bass, low, mid, upper, high)
    }

    fun getValue(type: ValueType): Int {
        return when (type) {
            ValueType.BASS -> bass
            ValueType.LOW -> low
            ValueType.MID -> mid
            ValueType.UPPER -> upper
            ValueType.HIGH -> high
        }
    }

    fun setValue(type: ValueType, value: Int) {
        when (type) {
            ValueType.BASS -> {
                bass = value
            }
            ValueType.LOW -> {
                low = value
            }
            ValueType.MID -> {
                mid = value
            }
            ValueType.UPPER -> {
                upper = value
            }
            ValueType.HIGH -> {
                high = value
            }
        }
    }

    fun toArray(): IntArray {
        return intArrayOf(bass, low, mid, upper, high)
    }

    override fun toString(): String {
        return "EQData: bass = $bass, low = $low, mid = $mid, upper = $upper, high = $high"
    }
}
