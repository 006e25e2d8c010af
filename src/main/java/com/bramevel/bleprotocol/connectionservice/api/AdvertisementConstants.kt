/*
 * Holds the values AdvertisementParser reads: the two manufacturer ids used to find the payload,
 * the colour codes, the flag index, the name prefixes it strips, and the exact legacy names with
 * their fixed device ids.
 */
package com.bramevel.bleprotocol.connectionservice.api

object AdvertisementConstants {
    const val ZOUND_MANUFACTURER_ID = 0x5A06
    const val LEGACY_MANUFACTURER_ID = 0x065A

    const val COLOR_P1_CODE = 0
    const val COLOR_P2_CODE = 1
    const val COLOR_E1_CODE = 2

    const val PAYLOAD_OFFSET_6 = 6
    const val FLAG_OFFSET_8 = 8

    const val BRACKETED_LE_PREFIX = "[LE]"
    const val LE_PREFIX = "LE-"

    const val JETT_RAW_ID = "jettRawId"
    const val MINOR_III_NAME = "MINOR III"

    const val ASLLANI_RAW_ID = "asllaniRawId"
    const val ADIDAS_ZNE_NAME = "adidas Z.N.E. 01"

    private const val ADVERTISEMENT_DATA_HELPER = "AdvertisementDataHelper"
}
