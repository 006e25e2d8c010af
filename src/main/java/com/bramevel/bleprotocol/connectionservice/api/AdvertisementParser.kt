/*
 * Turns a BLE scan result into a BLEDevice by reading the manufacturer-specific data stored under
 * either manufacturer id. When that payload has at least eight bytes, byte 0 gives the type code,
 * byte 1 the colour and bytes 2 to 7 the device id. Otherwise the advertised name is matched
 * against fixed legacy names. hasActiveFlag reads the same payload on its own and looks only at
 * byte 8.
 */
package com.bramevel.bleprotocol.connectionservice.api

import android.bluetooth.le.ScanResult
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import encoding.DeviceIdEncoder
import timber.log.Timber

class AdvertisementParser {
    companion object {
        private const val DEVICE_ID_END_OFFSET = 8
        /**
         * Byte 1 arrives signed, so 0xFF becomes -1; that value and any other code outside 0 to 3
         * falls back to P1.
         */
        private fun parseColor(colorCode: Int): BLEDevice.Color = when (colorCode) {
            AdvertisementConstants.COLOR_P1_CODE -> BLEDevice.Color.P1
            AdvertisementConstants.COLOR_P2_CODE -> BLEDevice.Color.P2
            AdvertisementConstants.COLOR_E1_CODE -> BLEDevice.Color.E1
            3 -> BLEDevice.Color.P3
            else -> {
                Timber.w("Received undefined color value: $colorCode, using P1")
                BLEDevice.Color.P1
            }
        }

        private fun decodeDeviceId(zoundData: ByteArray): String {
            // The device id occupies bytes 2 to 7 of the manufacturer data
            val deviceIdBytes = zoundData.copyOfRange(2, DEVICE_ID_END_OFFSET)
            // The six id bytes go through the encoder's encode and then its format, and the
            // returned string is whatever that pair produces.
            val decoder = DeviceIdEncoder
            return decoder.format(decoder.encode(deviceIdBytes))
        }

        private fun createLegacyDevice(name: String, scanData: ScanResult): BLEDevice? {
            // Only exact names match. "LE-MINOR III" gives the JETT_RAW type, a fixed id, DARK
            // colour and the name "MINOR III". The adidas name matches with or without a trailing
            // NUL character. Any other name returns null from the whole function.
            val (type, deviceId, color) = when (name) {
                AdvertisementConstants.LE_PREFIX + AdvertisementConstants.MINOR_III_NAME -> Triple(
                    BLEDevice.Type.JETT_RAW,
                    AdvertisementConstants.JETT_RAW_ID,
                    BLEDevice.Color.DARK,
                )

                AdvertisementConstants.LE_PREFIX + AdvertisementConstants.ADIDAS_ZNE_NAME,
                AdvertisementConstants.LE_PREFIX + AdvertisementConstants.ADIDAS_ZNE_NAME + "\u0000",
                -> Triple(
                    BLEDevice.Type.ASLLANI_RAW,
                    AdvertisementConstants.ASLLANI_RAW_ID,
                    BLEDevice.Color.P1,
                )
                else -> return null
            }
            return BLEDevice(
                type,
                name.replace(AdvertisementConstants.LE_PREFIX, "", false),
                color,
                deviceId,
                scanData.device.address,
            )
        }

        /**
         * The current manufacturer id is tried first, and the legacy id only when the first has no
         * entry; a null scan result, record or data map yields null.
         */
        private fun getManufacturerData(scanData: ScanResult?): ByteArray? = scanData?.scanRecord?.manufacturerSpecificData?.let {
            it[AdvertisementConstants.ZOUND_MANUFACTURER_ID]
                ?: it[AdvertisementConstants.LEGACY_MANUFACTURER_ID]
        }

        fun parseScanResult(scanResult: ScanResult?): BLEDevice? {
            val name = scanResult?.device?.name ?: return null
            val zoundData = getManufacturerData(scanResult)

            // A payload of seven bytes or fewer is skipped here, and the legacy name match decides
            // the result.
            if (zoundData != null && zoundData.size >= DEVICE_ID_END_OFFSET) {
                val code = zoundData[0]
                Timber.i(
                    "Discovered device code $code",
                )
                return BLEDevice(
                    deviceType = BLEDevice.Type.fromValue(code.toInt()),
                    deviceName = name.replace(AdvertisementConstants.BRACKETED_LE_PREFIX, ""),
                    color = parseColor(zoundData[1].toInt()),
                    deviceId = decodeDeviceId(zoundData),
                    address = scanResult.device.address,
                )
            }

            return createLegacyDevice(name, scanResult)
        }

        fun hasActiveFlag(scanResult: ScanResult?): Boolean {
            val zoundData = getManufacturerData(scanResult)
            // Needs at least nine bytes, one more than parsing needs, so an eight-byte payload
            // parses but reports no flag; only a byte value of exactly 1 counts as active.
            if (zoundData != null && zoundData.size > AdvertisementConstants.FLAG_OFFSET_8) {
                return zoundData[AdvertisementConstants.FLAG_OFFSET_8].toInt() == 1
            }
            return false
        }
    }
}
