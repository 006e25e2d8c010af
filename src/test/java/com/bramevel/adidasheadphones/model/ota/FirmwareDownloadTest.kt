/*
 * Tests firmware update checks and firmware file downloads against the firmware store held by the
 * test application, under Robolectric. Each test publishes firmware to that shared store and then
 * drives UpdateAvailabilityManager or FirmwareFileDownloader. It reads their Rx streams with
 * blocking calls that have timeouts. The metadata from downloadMetadata is the input to
 * startFWFileDownload, and that download must complete before the stored file and the startOta
 * values are checked.
 */
package com.bramevel.adidasheadphones.model.ota

import com.bramevel.adidasheadphones.model.ota.file.FirmwareFileDownloader
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.adidasheadphones.TestConnectionServiceApplication
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FirmwareDownloadTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store = TestConnectionServiceApplication.firmwareStore
    private val type = BLEDevice.Type.OWENS
    private val device = BLEDevice(type, "headset", BLEDevice.Color.P2, "AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:01")

    @Test
    fun metadataOfANewerVersionMakesAnUpdateAvailable() {
        store.publish(type.name, "1.9.0", "bin", ByteArray(10))
        // As text "2.10.0" sorts below "2.9.1", so the later asserts that pick 2.10.0 and report
        // an update show that versions are compared part by part as numbers.
        store.publish(type.name, "2.10.0", "bin", ByteArray(10))
        val availability = UpdateAvailabilityManager(context)
        val seen = CopyOnWriteArrayList<Boolean>()
        // The subscription is made before the version is set so that the first false value is
        // recorded, which gives the expected sequence false, true.
        availability.observeUpdateAvailable(device).subscribe { seen.add(it) }
        availability.setVersionCode(device, "2.9.1")
        availability.fetchMetadata(type)

        assertEquals("2.10.0", availability.observeFwData(type).timeout(10, TimeUnit.SECONDS).blockingFirst().version)
        assertEquals(listOf(false, true), seen)
    }

    @Test
    fun firmwareFileIsDownloadedAndStartsTheOta() {
        // The bytes follow a non-zero pattern, so a truncated, reordered or zero-filled file fails
        // the byte comparison.
        val image = ByteArray(70000) { (it * 7).toByte() }
        store.publish(type.name, "2.0.0", "zip", image)
        val downloader = FirmwareFileDownloader(context, type)
        val started = CopyOnWriteArrayList<Boolean>()
        downloader.startOta.subscribe { started.add(it) }
        val data = downloader.downloadMetadata().blockingFirst()
        assertEquals("zip", data.firmware.format)

        assertTrue(downloader.startFWFileDownload(data).blockingAwait(10, TimeUnit.SECONDS))
        assertArrayEquals(image, downloader.firmwareFile!!.readBytes())
        // A new downloader for the same type finds the same file, so where the file lives depends
        // on the context and the type, not on the instance.
        assertArrayEquals(image, FirmwareFileDownloader(context, type).firmwareFile!!.readBytes())
        assertEquals(listOf(true), started)
    }

    @Test
    fun missingFirmwareFailsTheDownload() {
        // No firmware is published for KALLA in these tests, so the metadata request has nothing
        // to return.
        val downloader = FirmwareFileDownloader(context, BLEDevice.Type.KALLA)
        // ignoreElements turns the stream into a Completable, and its blockingGet returns the
        // terminal error instead of throwing it.
        val error = downloader.downloadMetadata().ignoreElements().blockingGet(10, TimeUnit.SECONDS)
        assertTrue(error != null)
        assertNull(downloader.firmwareFile)
    }
}
