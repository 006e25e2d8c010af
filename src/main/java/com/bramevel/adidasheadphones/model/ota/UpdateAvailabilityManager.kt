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
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import app.version.Version

class UpdateAvailabilityManager(private val context: Context) {

    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Keyed by device type, so every device of one type shares the same metadata.
     */
    private val fwDataSubjects = mutableMapOf<BLEDevice.Type, BehaviorSubject<FWUpdateData>>()

    private val versionCodeSubjects = mutableMapOf<BLEDevice, BehaviorSubject<String>>()

    /**
     * Synchronized so that two callers asking for the same key at once share one subject, instead
     * of each storing its own.
     */
    @Synchronized
    private fun getFwDataSubject(deviceType: BLEDevice.Type): BehaviorSubject<FWUpdateData> {
        val subject = fwDataSubjects[deviceType] ?: BehaviorSubject.create<FWUpdateData>()
        fwDataSubjects[deviceType] = subject
        return subject
    }

    @Synchronized
    private fun getVersionCodeSubject(device: BLEDevice): BehaviorSubject<String> {
        val subject = versionCodeSubjects[device] ?: BehaviorSubject.create<String>()
        versionCodeSubjects[device] = subject
        return subject
    }

    /**
     * Errors are only logged, so observers of that device type receive no metadata and no error.
     */
    fun fetchMetadata(deviceType: BLEDevice.Type) {
        val subscription = FirmwareFileDownloader(context, deviceType)
            .downloadMetadata()
            .subscribeOn(Schedulers.io())
            .take(1)
            .subscribe(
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
        disposables.add(subscription)
    }

    fun dispose() {
        disposables.dispose()
    }

    fun observeFwData(deviceType: BLEDevice.Type): Observable<FWUpdateData> {
        val fwDataSubject = getFwDataSubject(deviceType)
        return fwDataSubject.hide()
    }

    /**
     * Pairs the device's version string with the metadata version and emits the Boolean from
     * Version.isNewerVersion.
     */
    fun observeUpdateAvailable(device: BLEDevice): Observable<Boolean> {
        val updateAvailable = Observable.combineLatest(
            getVersionCodeSubject(device),
            getFwDataSubject(device.deviceType),
        ) { vCode, fwData ->
            Version.isNewerVersion(vCode, fwData.version)
        }.distinctUntilChanged()
        // The hasValue check runs once, when this method is called, so the choice between the two
        // streams is fixed at that moment.
        return (if (
            getVersionCodeSubject(device).hasValue() &&
            getFwDataSubject(device.deviceType).hasValue()
        ) {
            updateAvailable
        } else {
            updateAvailable.startWith(false)
        }).hide()
    }

    fun observeVersionCode(device: BLEDevice): Observable<String> = getVersionCodeSubject(device).hide()

    /**
     * Creates the device's subject if needed, so a version set before anyone observes still feeds
     * observeVersionCode and observeUpdateAvailable.
     */
    fun setVersionCode(device: BLEDevice, version: String) {
        getVersionCodeSubject(device).onNext(version)
    }
}
