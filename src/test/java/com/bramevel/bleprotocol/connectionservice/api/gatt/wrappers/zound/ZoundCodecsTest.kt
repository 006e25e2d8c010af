/*
 * Round-trips the Zound byte codecs through fixed byte arrays: action buttons, EQ bands and
 * presets, UI sound flags, solar and historic solar data, eco charging, song info and device ids.
 * Each test encodes or decodes a literal and compares the result with an expected value or array,
 * and most also check the input that must be rejected or must fall back to a default. Kotlin bytes
 * are signed, so a value written as -1 or 0x80.toByte() is the byte 0xFF or 0x80. No Android
 * runtime is needed, so the class runs without Robolectric.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils.ABNumber
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils.ActionId
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.DataType
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.HistoricSolarConfig
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.HistoricSolarDataProcessor
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.SolarDataParser
import encoding.DeviceIdEncoder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ZoundCodecsTest {

    @Test
    fun actionButtonConfigKeepsItsSchemeBothWays() {
        val actions = listOf(ActionId.VOLUME_UP, ActionId.SKIP_BACK)
        val scheme2 = ABConfig(setOf(ButtonConfiguration(ABNumber.FIRST, actions), ButtonConfiguration(ABNumber.SECOND, actions)), ActionButtonScheme.SCHEME_2)
        val bytes = ActionButtonCodec.encode(scheme2)
        // The expected array is fixed, so any change to the scheme-2 layout breaks this line
        // before the round trip is checked.
        assertArrayEquals(byteArrayOf(-1, 2, 2, 0, 10, 14, 1, 10, 14), bytes)
        assertEquals(ActionButtonScheme.SCHEME_2, ActionButtonCodec.decode(bytes).scheme)
        // Decoding the encoded bytes must give back an equal config, scheme included, not just the
        // same action lists.
        assertEquals(scheme2, ActionButtonCodec.decode(bytes))

        // A scheme-1 payload; the second button is expected to carry three NO_ACTION entries and
        // the custom Spotify playlist action.
        val scheme1 = ActionButtonCodec.decode(byteArrayOf(0, 3, 10, 11, 12, 1, 0, 0, 0, 0x80.toByte()))
        assertEquals(ActionButtonScheme.SCHEME_1, scheme1.scheme)
        assertEquals(listOf(ActionId.NO_ACTION, ActionId.NO_ACTION, ActionId.NO_ACTION, ActionId.CUSTOM_SPOTIFY_PLAYLIST),
            scheme1.abConfigs.first { it.hardwareButton == ABNumber.SECOND }.actions)
        assertTrue(ABUtils.hasCustomSpotifyAction(scheme1))
    }

    @Test
    fun eqConfigAcceptsFiveOrEightBandsInRangeOnly() {
        // An eight-byte input is accepted, and the signed byte -1 must come back as 0xFF, read as
        // unsigned.
        assertEquals(EQConfig(1, 10, 0xFF, 4, 5), EqConfigCodec.byteArrayToEqConfig(byteArrayOf(1, 10, -1, 4, 5, 0, 0, 0)))
        val zero = EQConfig(0, 0, 0, 0, 0)
        // A leading -1, a last value of 11 and a four-byte input are each expected to give the
        // all-zero config, not an error.
        assertEquals(zero, EqConfigCodec.byteArrayToEqConfig(byteArrayOf(-1, 1, 1, 1, 1)))
        assertEquals(zero, EqConfigCodec.byteArrayToEqConfig(byteArrayOf(1, 1, 1, 1, 11)))
        assertEquals(zero, EqConfigCodec.byteArrayToEqConfig(byteArrayOf(1, 1, 1, 1)))
        // With the flag set, encoding pads the five bands with three zero bytes to eight.
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5, 0, 0, 0), EqConfigCodec.eqConfigToByteArray(EQConfig(1, 2, 3, 4, 5), true))
    }

    @Test
    fun eqStepPresetsDependOnThePresetSet() {
        // The same second argument 3 picks METAL or MID_BOOST depending on the first argument; (2,
        // 0) matches no preset and gives null.
        assertEquals(EqStepPreset.METAL, EqStepPreset.findPreset(0, 3))
        assertEquals(EqStepPreset.MID_BOOST, EqStepPreset.findPreset(1, 3))
        assertEquals(EqStepPreset.VOCALBOOSTER, EqStepPreset.findPreset(0, 8))
        assertEquals(null, EqStepPreset.findPreset(2, 0))
    }

    @Test
    fun uiSoundsUseTwelveLittleEndianBits() {
        // Two bytes read little-endian; the first three checked flags are expected set and the
        // last two clear.
        val data = UISoundsDataProcessor.decode(byteArrayOf(0x05, 0x01))
        assertTrue(data.uiSounds && data.audioPlayback && data.anc)
        assertFalse(data.connection || data.wearDetect)
        // A single byte is too short and must decode to the default UISoundsData.
        assertEquals(UISoundsData(), UISoundsDataProcessor.decode(byteArrayOf(0x05)))
        val all = UISoundsData(true, true, true, true, true, true, true, true, true, true, true, true)
        // All twelve flags set encode to two 0xFF bytes, and decoding that gives back all twelve.
        assertArrayEquals(byteArrayOf(-1, -1), UISoundsDataProcessor.encode(all))
        assertEquals(all, UISoundsDataProcessor.decode(UISoundsDataProcessor.encode(all)))
    }

    @Test
    fun solarDataNeedsSevenBytesWithMarker() {
        // Seven bytes with 0 first are expected to give a drain of 3.0 and a gain of 10.0.
        val solar = SolarDataParser.parse(byteArrayOf(0, -2, 0x01, 0x2C, -1, 0x00, 0x64))
        assertEquals(3.0f, solar.drain, 0.001f)
        assertEquals(10.0f, solar.gain, 0.001f)
        // Only the first byte differs from the input above, and that alone makes the gain 0.
        assertEquals(0f, SolarDataParser.parse(byteArrayOf(1, -2, 0x01, 0x2C, -1, 0x00, 0x64)).gain, 0f)
    }

    @Test
    fun historicSamplesCarryTheChargingFlagInTheTopBit() {
        // The parsed config must equal a GAIN config of 60.0 and 15.0 with a last value of -1.
        val config = HistoricSolarDataProcessor.parseConfig(byteArrayOf(0, 0, 60, 0, 0, 15, -1), DataType.GAIN)
        assertEquals(HistoricSolarConfig(DataType.GAIN, 60.0, 15.0, -1), config)
        val samples = HistoricSolarDataProcessor.parseDataPoints(byteArrayOf(0x80.toByte(), 10, 0, 20, 7), config)
        // The charging flags are expected to follow the top bit, which is set only in the first
        // sample's data.
        assertEquals(listOf(true, false), samples.map { it.isCharging })
        // Values are rounded to one decimal, so floating-point error in the scaling cannot fail
        // the comparison.
        assertEquals(listOf(1.0, 2.0), samples.map { Math.round(it.value * 10) / 10.0 })
        // A two-byte config is too short and must throw; runCatching turns that into a failed
        // Result.
        assertTrue(runCatching { HistoricSolarDataProcessor.parseConfig(byteArrayOf(0, 0), DataType.GAIN) }.isFailure)
    }

    @Test
    fun ecoChargingReadsSimpleAndExtendedForms() {
        // One byte is read as LEGACY, and state 2 with one more byte as DISABLED; neither has an
        // extended config.
        assertEquals(EcoChargingConfig(EcoChargingState.LEGACY, null), EcoChargingConfigCodec.decode(byteArrayOf(1)))
        assertEquals(EcoChargingConfig(EcoChargingState.DISABLED, null), EcoChargingConfigCodec.decode(byteArrayOf(2, 1)))
        // Seven bytes carry the extended form, including a signed -5, and encoding it must give
        // back the same seven bytes.
        val extended = EcoChargingConfigCodec.decode(byteArrayOf(2, 80, 2, 0, -5, 40, 1))
        assertEquals(EcoChargingExtendedConfig(80, 2, 0, -5, 40, 1), extended.extendedConfig)
        assertArrayEquals(byteArrayOf(2, 80, 2, 0, -5, 40, 1), EcoChargingConfigCodec.encode(extended))
        // First byte 3 with the same payload still yields DISABLED.
        assertEquals(EcoChargingState.DISABLED, EcoChargingConfigCodec.decode(byteArrayOf(3, 80, 2, 0, -5, 40, 1)).state)
    }

    @Test
    fun songInfoReadsTitleAndArtistInsideBrackets() {
        // songBytes builds "[", then per field six zero bytes, a 0 and the length, then the text,
        // then "]"; for "Song" and "Artist" that is 1 + 12 + 14 + 1 = 28 bytes.
        val song = SongInfo(songBytes("Song", "Artist"))
        assertEquals("Song", song.title)
        assertEquals("Artist", song.artist)
        // Two bytes without brackets give a song whose text form is "not playing".
        assertEquals("not playing", SongInfo(byteArrayOf(1, 2)).toString())
    }

    @Test
    fun deviceIdsTakeTheAddressForm() {
        // -1 and -128 must print as FF and 80, so bytes are formatted unsigned, as two hex digits
        // each.
        assertEquals("0A:FF:00:10:7F:80", DeviceIdEncoder.format(DeviceIdEncoder.encode(byteArrayOf(0x0A, -1, 0, 0x10, 0x7F, -128))))
    }

    companion object {
        fun songBytes(title: String, artist: String): ByteArray {
            fun field(text: String) = ByteArray(6) + byteArrayOf(0, text.length.toByte()) + text.toByteArray()
            return byteArrayOf('['.code.toByte()) + field(title) + field(artist) + byteArrayOf(']'.code.toByte())
        }
    }
}
