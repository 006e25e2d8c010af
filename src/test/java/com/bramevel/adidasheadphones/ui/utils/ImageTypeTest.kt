/*
 * Checks which drawable ImageType returns for a device's type and colour, compared against
 * resource ids from R.
 */
package com.bramevel.adidasheadphones.ui.utils

import com.bramevel.adidasheadphones.R
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import org.junit.Assert.assertEquals
import org.junit.Test

class ImageTypeTest {
    private fun device(type: BLEDevice.Type, color: BLEDevice.Color) = BLEDevice(type, "x", color, "AA", "AA")

    @Test
    fun guidePagesShowEachModelsPicture() {
        val duplantis = device(BLEDevice.Type.DUPLANTIS, BLEDevice.Color.NIGHTGREY)
        val asllani = device(BLEDevice.Type.ASLLANI, BLEDevice.Color.LIGHT)
        assertEquals(R.drawable.onboarding_usp2_duplantis_generic, ImageType.USP2.getImage(duplantis))
        // An ASLLANI in LIGHT is expected to show the nightgrey picture.
        assertEquals(R.drawable.onboarding_usp4_asllani_nightgrey, ImageType.USP4.getImage(asllani))
        // Guide page 1 has no picture for this model, and a null device gives none; both cases
        // return 0.
        assertEquals(0, ImageType.USP1.getImage(duplantis))
        assertEquals(0, ImageType.USP2.getImage(null))
    }

    @Test
    fun coloursFoldIntoTheProtocolCodes() {
        assertEquals(R.drawable.home_duplantis_lightgrey, ImageType.HOME.getImage(device(BLEDevice.Type.DUPLANTIS, BLEDevice.Color.LIGHT)))
        // Two DESIR colours must resolve to the same drawable.
        assertEquals(ImageType.HOME.getImage(device(BLEDevice.Type.DESIR, BLEDevice.Color.CORAL)),
            ImageType.HOME.getImage(device(BLEDevice.Type.DESIR, BLEDevice.Color.MINT)))
    }
}
