/*
 * Runs GaiaOtaManager against a GaiaPeer that plays the headset at ADDRESS, and checks the state
 * and progress streams through a full update, a low-battery retry and a corrupt image. start()
 * hands the manager a firmware file and a GAIA version, then subscribes the shared lists to its
 * observables; each test waits on those lists and checks what the peer ended up with. tearDown
 * detaches every peer and releases the GAIA client service, which is reached statically and so
 * outlives one test.
 */
package com.bramevel.bleprotocol.ota.gaia

import com.bramevel.bleprotocol.ota.IOTAService.UpdateState
import com.bramevel.bleprotocol.ota.OtaError
import gaia.service.GaiaClientService
import headset.SimulatedHeadset.await
import host.ble.ShadowHeadsetDevice
import host.gaia.GaiaPeer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHeadsetDevice::class])
class GaiaOtaManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val states = CopyOnWriteArrayList<UpdateState>()
    private val progress = CopyOnWriteArrayList<Double>()
    private var error: Throwable? = null
    /**
     * Lazy, so the manager is built only when start first uses it.
     */
    private val manager by lazy { GaiaOtaManager(context) }

    @After
    fun tearDown() {
        GaiaPeer.detachAll()
        GaiaClientService.release(context)
    }

    /**
     * A version string, a zero byte and 5000 bytes from a fixed seed, so every run writes the same
     * image.
     */
    private fun image(version: String) = File(context.cacheDir, "gaia.bin").apply {
        writeBytes(version.toByteArray() + 0 + Random(1).nextBytes(5000))
    }

    private fun start(file: File, version: GaiaVersion) {
        manager.start(ADDRESS, file, GaiaDeviceData(version))
        // Subscribed only after start, since the observables are read with !! and are expected to
        // exist from then on.
        manager.updateStateObservable!!.subscribe({ states.add(it) }, { error = it })
        manager.progressObservable!!.subscribe { progress.add(it) }
    }

    @Test
    fun gaiaUpdateRunsToTheNewFirmwareAcrossItsReboot() {
        val peer = GaiaPeer.attach(ADDRESS, "1.0.0")
        start(image("2.0.0"), GaiaVersion.V3)

        assertTrue(await({ UpdateState.COMPLETED in states }, 120000))
        // distinct() folds repeated emissions, so only the order of first appearance is compared.
        assertEquals(listOf(UpdateState.UPLOADING_TO_DEVICE, UpdateState.VALIDATING, UpdateState.REBOOT_NEEDED, UpdateState.COMPLETED), states.distinct())
        assertEquals(100.0, progress.last(), 0.0)
        assertEquals(3, peer.gaiaVersion)
        // The peer is expected to see two links, one before and one after the reboot.
        assertEquals(2, peer.links)
        assertEquals("2.0.0", peer.firmwareVersion)
    }

    @Test
    fun lowBatteryAsksAgainAndTheNextStartConfirms() {
        val peer = GaiaPeer.attach(ADDRESS, "1.0.0").apply { batteryLow = true }
        val file = image("2.0.0")
        start(file, GaiaVersion.V2)
        assertTrue(await({ UpdateState.BATTERY_LOW in states }, 60000))

        peer.batteryLow = false
        // Starts again on the same manager without subscribing anew; COMPLETED can only reach
        // states through the subscriptions made by the first start.
        manager.start(ADDRESS, file, GaiaDeviceData(GaiaVersion.V2))
        assertTrue(await({ UpdateState.COMPLETED in states }, 120000))
        assertEquals("2.0.0", peer.firmwareVersion)
    }

    @Test
    fun corruptImageFailsTheUpdate() {
        val peer = GaiaPeer.attach(ADDRESS, "1.0.0")
        // Every byte has its low bit set, so unlike image() this file holds no zero byte.
        start(File(context.cacheDir, "bad.bin").apply { writeBytes(Random(2).nextBytes(3000).map { (it.toInt() or 1).toByte() }.toByteArray()) }, GaiaVersion.V3)

        assertTrue(await({ error != null }, 120000))
        assertEquals(OtaError.ErrorType.SDK_FLASHING_ERROR, (error as OtaError).errorType)
        // A failed flash must leave the peer on its old firmware.
        assertEquals("1.0.0", peer.firmwareVersion)
    }

    private companion object {
        const val ADDRESS = "00:11:22:33:44:77"
    }
}
