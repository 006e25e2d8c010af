/*
 * Reads and writes the equalizer settings characteristic, turning notified bytes into
 * EqSettingsData and turning EqSettingsData write requests into command bytes. Each parseValue
 * call first runs updateScheme, which stores the detected payload layout in the shared scheme
 * field, then dispatches to the matching parser. parseSchemeTwo reads scheme back, so the two
 * steps must run in that order.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic
import kotlin.experimental.and
import timber.log.Timber

internal class EqualizerSettingsWrapper(gattHandler: GattHandler) :
    SampledCharacteristic<EqSettingsData>(
        bleCharacteristic = BLECharacteristic.EQUALIZER_SETTINGS,
        gattHandler = gattHandler
    ) {

    override fun parseValue(data: ByteArray): EqSettingsData {
        Timber.d("processNotifyValue ${data.map { it.toUByte() }.joinToString()}")
        updateScheme(data)
        Timber.d("Current scheme: $scheme")
        // A PresetMinusOne scheme, chosen for empty or unrecognised payloads, yields an empty
        // EqSettingsData.
        return when (scheme) {
            EqPresetSelection.PresetZero -> parseSchemeOne(data)
            is EqPresetSelection.Scheme2 -> parseSchemeTwo(data)
            EqPresetSelection.PresetMinusOne -> EqSettingsData()
        }
    }

    override fun encodeValue(data: EqSettingsData): ByteArray {
        Timber.d("processWriteValue ${data.operation}")
        // CHANGE_ACTIVE_STEP gives [operation, step] and ASSIGN_STEP_PRESET gives [operation,
        // step, preset]. A missing step or preset, or any other operation, gives an empty array.
        return when (data.operation) {
            EqOperation.CHANGE_ACTIVE_STEP -> {
                val activeStep: EqStep = data.activeStep ?: return byteArrayOf()

                byteArrayOf(
                    EqOperation.CHANGE_ACTIVE_STEP.value.toByte(),
                    activeStep.value.toByte()
                )
            }
            EqOperation.ASSIGN_STEP_PRESET -> {
                val activeStep: EqStep = data.activeStep ?: return byteArrayOf()
                val stepPreset: EqStepPreset = data.stepPreset ?: return byteArrayOf()

                byteArrayOf(
                    EqOperation.ASSIGN_STEP_PRESET.value.toByte(),
                    activeStep.value.toByte(),
                    stepPreset.value.toByte()
                )
            }
            else -> {
                byteArrayOf()
            }
        }
    }

    /**
     * In this layout byte 0 is the active step id, and bytes 1 and 2 are the presets of the second
     * and third steps; the first step is always FLAT. For [1, 4, 7] the presets are FLAT,
     * findPreset(0, 4) and findPreset(0, 7).
     */
    private fun parseSchemeOne(data: ByteArray): EqSettingsData {
        // Any length other than three bytes returns empty data.
        if (data.size != EqProtocolConstants.STEP_COUNT) return EqSettingsData()
        Timber.d("processScheme1")

        val activeStepId = data[0]
        val activeStep = EqStep.fromValue(activeStepId.toInt())

        val presets = listOfNotNull(
            EqStepPreset.FLAT,
            EqStepPreset.findPreset(EqProtocolConstants.SCHEME_FLAT, data[1].toInt()),
            EqStepPreset.findPreset(EqProtocolConstants.SCHEME_FLAT, data[2].toInt())
        )

        return EqSettingsData()
            .setSchemeStepPresets(EqPresetSelection.PresetZero, activeStep, presets)
    }

    @Suppress("OPT_IN_USAGE")
    private fun parseSchemeTwo(data: ByteArray): EqSettingsData {
        Timber.d("processScheme2")

        // Byte 0 is the marker, byte 1 the step count and byte 2 the active step id. A preset read
        // past the array end throws and lands in the catch, which returns empty data. A negative
        // count byte gives an empty range and no presets.
        return try {

            val numberOfSteps = data[1]
            val activeStepId = data[2]
            val activeStep = EqStep.fromValue(activeStepId.toInt())

            val presets = (0 until numberOfSteps).mapIndexed { index, _ ->
                // preset values start right after the five header bytes
                val presetIndex = index + EqProtocolConstants.PRESET_LENGTH
                EqStepPreset.findPreset(scheme.presetId, data[presetIndex].toInt())
            }.filterNotNull()

            Timber.d("Number of steps: $numberOfSteps activeStep: $activeStep presets: $presets")

            EqSettingsData().setSchemeStepPresets(scheme, activeStep, presets)
        } catch (e: Exception) {
            Timber.e("EQSettings parsing failed with exception ${e.message}")
            EqSettingsData()
        }
    }


    /**
     * Holds the last layout detected by updateScheme; it is public and is overwritten on every
     * parse.
     */
    var scheme: EqPresetSelection = EqPresetSelection.PresetMinusOne

    private fun updateScheme(data: ByteArray) {
        scheme = if (data.isNotEmpty()) {
            // Bytes 0 to 2 select the three-step layout. The marker byte with at least five bytes
            // selects the layout that carries a preset id in byte 3 and flags in byte 4, which
            // keeps the later reads of data[1] to data[4] in range.
            if (data[0] in 0..2) {
                EqPresetSelection.PresetZero
            } else if (data[0] == EqProtocolConstants.SCHEME_NONE_BYTE && data.size >= EqProtocolConstants.PRESET_LENGTH) {

                val presetId = data[3]
                // Only bit 0 of the flag byte counts: 3 and 1 is 1, so a flag byte of 3 means
                // custom EQ.
                val hasCustomEq = (data[4].and(EqProtocolConstants.FLAG_SET)) == EqProtocolConstants.FLAG_SET
                Timber.d("PresetId: ${presetId.toInt()}, eqSettingsFlag: ${data[4].toUByte()}, hasCustomEq = $hasCustomEq")
                EqPresetSelection.Scheme2(
                    presetId.toInt(), hasCustomEq
                )
            } else {
                EqPresetSelection.PresetMinusOne
            }
        } else {
            EqPresetSelection.PresetMinusOne
        }
    }
}
