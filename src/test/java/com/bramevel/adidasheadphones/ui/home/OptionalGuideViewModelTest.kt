/*
 * Checks the guide pages OptionalGuideViewModel builds for each paired device type, and that it
 * builds none when there is no device.
 */
package com.bramevel.adidasheadphones.ui.home

import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.home.viewmodels.OptionalGuideViewModel
import com.bramevel.adidasheadphones.ui.home.viewmodels.OptionalGuideViewModel.GuideFeature
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The optional guide after pairing shows the paired model's feature pages, each with its picture. */
@RunWith(RobolectricTestRunner::class)
class OptionalGuideViewModelTest {
    /**
     * A null type builds the view model with no device at all. Otherwise the device's name, colour
     * and ids are fixed, so only the type varies between calls.
     */
    private fun guide(type: BLEDevice.Type?) = OptionalGuideViewModel(
        RuntimeEnvironment.getApplication(),
        type?.let { BLEDevice(it, "x", BLEDevice.Color.NIGHTGREY, "AA", "AA") }
    ).pages

    @Test
    fun eachModelGetsItsPages() {
        assertEquals(listOf(GuideFeature.ACTION_BUTTON, GuideFeature.EQUALIZER), guide(BLEDevice.Type.ARNOLD).map { it.guideFeature })
        val asllani = guide(BLEDevice.Type.ASLLANI)
        // ASLLANI has four pages, and every page after the first must carry a non-zero drawable.
        // The first page's image is not checked.
        assertTrue(asllani.size == 4 && asllani.drop(1).all { it.imageResId != 0 })
        assertEquals(R.drawable.onboarding_usp2_asllani_nightgrey, asllani.first { it.guideFeature == GuideFeature.USP2 }.imageResId)
        // With no device, the page list is empty rather than null.
        assertEquals(emptyList<Any>(), guide(null))
    }
}
