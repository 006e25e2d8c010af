/*
 * Keeps firmware metadata for each device type and the reported version string for each device,
 * and combines the two into a stream that says whether an update is available. Subjects are
 * created lazily and cached in maps, so producers such as fetchMetadata and setVersionCode share
 * the same subject with observers, whatever order they are called in. Each metadata subscription
 * is collected so that dispose can release them all together.
 */
package com.bramevel.adidasheadphones.model.ota

import android.content.Context
import android.util.Log
import com.bramevel.adidasheadphones.model.ota.file.FWUpdateData
import com.bramevel.adidasheadphones.model.ota.file.FirmwareFileDownloader
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import io.reactivex.subjects.a_2
import io.reactivex.z_2
import app.version.Version

class UpdateAvailabilityManager(private val context: Context) {

    private val disposables = io.reactivex.disposables.a_2()
    /**
     * Keyed by device type, so every device of one type shares the same metadata.
     */
    private val fwDataSubjects = mutableMapOf<BLEDevice.Type, a_2<FWUpdateData>>()

    private val versionCodeSubjects = mutableMapOf<BLEDevice, a_2<String>>()

    /**
     * Synchronized so that two callers asking for the same key at once share one subject, instead
     * of each storing its own.
     */
    @Synchronized
    private fun getFwDataSubject(deviceType: BLEDevice.Type): a_2<FWUpdateData> {
        val subject = fwDataSubjects[deviceType] ?: a_2.l8<FWUpdateData>()
        fwDataSubjects[deviceType] = subject
        return subject
    }

    @Synchronized
    private fun getVersionCodeSubject(device: BLEDevice): a_2<String> {
        val subject = versionCodeSubjects[device] ?: a_2.l8<String>()
        versionCodeSubjects[device] = subject
        return subject
    }

    /**
     * Errors are only logged, so observers of that device type receive no metadata and no error.
     */
    fun fetchMetadata(deviceType: BLEDevice.Type) {
        val subscription = FirmwareFileDownloader(context, deviceType)
            .downloadMetadata()
            .G5(io.reactivex.schedulers.b_2.d())
            .X5(1)
            .C5(
                { fwData ->
                    val fwDataSubject = getFwDataSubject(deviceType)
                    fwDataSubject.onNext(fwData)
                },
                { e ->
                    Log.w(
                        "UpdateAvailabilityManager",
                        "Metadata download error: ${e.message}; update not available",
                    )
                },
            )
        disposables.b(subscription)
    }

    fun dispose() {
        disposables.dispose()
    }

    fun observeFwData(deviceType: BLEDevice.Type): z_2<FWUpdateData> {
        val fwDataSubject = getFwDataSubject(deviceType)
        return fwDataSubject.Z2()
    }

    /**
     * Pairs the device's version string with the metadata version and emits the Boolean from
     * Version.compareVersions.
     */
    fun observeUpdateAvailable(device: BLEDevice): z_2<Boolean> {
        val updateAvailable = z_2.Y(
            getVersionCodeSubject(device),
            getFwDataSubject(device.deviceType),
        ) { vCode, fwData ->
            Version.compareVersions(vCode, fwData.version)
        }.I1()
        // The q8 check runs once, when this method is called, so the choice between the two
        // streams is fixed at that moment.
        return (if (
            getVersionCodeSubject(device).q8() &&
            getFwDataSubject(device.deviceType).q8()
        ) {
            updateAvailable
        } else {
            updateAvailable.y5(false)
        }).Z2()
    }

    fun observeVersionCode(device: BLEDevice): z_2<String> = getVersionCodeSubject(device).Z2()

    /**
     * Creates the device's subject if needed, so a version set before anyone observes still feeds
     * observeVersionCode and observeUpdateAvailable.
     */
    fun setVersionCode(device: BLEDevice, version: String) {
        getVersionCodeSubject(device).onNext(version)
    }
}
