/*
 * Runs one shared BLE scan and turns its results into device events. startScan builds
 * manufacturer-data and name filters for a scan type and registers a single callback. That
 * callback parses each result and drops devices that don't match the current address filter. It
 * pushes each match into the new-device stream and, for device types that pass the feature check,
 * into a pairing-mode stream. isScanning keeps a second startScan from starting another scan, so
 * stopScan or a scan failure must clear it first. observePairingMode chains these steps: start the
 * scan, take the first pairing-mode value, then stop.
 */
package com.bramevel.bleprotocol.connectionservice.api

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import timber.log.Timber

object DiscoveryManager {
    enum class ScanType {
        MARSHALL, ADIDAS, URBANEARS
    }

    /**
     * Set true before the platform scan starts and false on stop or onScanFailed; while it is
     * true, startScan only updates addressFilter.
     */
    var isScanning: Boolean = false
        private set
    /**
     * Both subjects are hot, so a subscriber only receives values emitted after it subscribes.
     */
    private val newDevice: PublishSubject<BLEDevice> = PublishSubject.create()
    private val pairingModeState: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * When null every parsed device passes; otherwise only a device whose deviceId equals it is
     * emitted.
     */
    private var addressFilter: String? = null

    private val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    private var featureManager = FeatureManager()

    @SuppressLint("MissingPermission")
    private var discoveryScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            try {
                // A null result from the parser means the advertisement is not a recognised
                // device, and it is ignored without logging; exceptions go to the catch below.
                AdvertisementParser.parseScanResult(result)?.let { device ->
                    if (addressFilter==null || device.deviceId == addressFilter) {
                        Timber.i("onScanResult: $device")
                        newDevice.onNext(device)
                        // Pairing state is emitted only for device types where this check passes,
                        // so observePairingMode keeps waiting until such a device is seen.
                        if (featureManager.isFeatureSupported(
                                device.deviceType,
                                SdkFeature.PAIRING_MODE_STATUS_ADV
                            )
                        ) {
                            pairingModeState.onNext(
                                AdvertisementParser.hasActiveFlag(result)
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure while parsing or emitting ends here; reading the device name for the
                // log is also wrapped in runGuarded.
                runGuarded { result?.device?.name }.let {
                    Timber.d("onScanResult: not supporting $it")
                }
            }
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            // Clearing the flag lets the next startScan start a new scan instead of returning
            // early.
            isScanning = false
            Timber.d("onScanFailed: <errorCode>: $errorCode")
        }
    }

    /**
     * The platform delivers a result that matches any one filter in the list. For each device type
     * of the scan type, the type value is cut to one byte and added as manufacturer data under two
     * manufacturer IDs. So three types give six filters before any name filters are added.
     */
    private fun getScanFilters(type: ScanType): List<ScanFilter> {
        val filters = ArrayList<ScanFilter>()

        // General filters
        BLEDevice.Type.listByScanType(type).forEach {
            val array = byteArrayOf(it.value.toByte())
            with(ScanFilter.Builder()) {
                val filter = this.setManufacturerData(0x5A06, array).build()
                filters.add(filter)
            }

            with(ScanFilter.Builder()) {
                val filter = this.setManufacturerData(0x065A, array).build()
                filters.add(filter)
            }

        }

        when (type) {
            ScanType.MARSHALL -> {
                filters.add(ScanFilter.Builder().setDeviceName("LE-MINOR III").build())
            }
            ScanType.ADIDAS -> {
                filters.add(ScanFilter.Builder().setDeviceName(AdvertisementConstants.LE_PREFIX + AdvertisementConstants.ADIDAS_ZNE_NAME).build())
                // The same name is matched again with a trailing NUL character appended.
                filters.add(ScanFilter.Builder().setDeviceName(AdvertisementConstants.LE_PREFIX + AdvertisementConstants.ADIDAS_ZNE_NAME + '\u0000').build())
            }
            else -> {}
        }
        return filters
    }

    /**
     * Scan for the given device and emit the first pairing mode state seen in its advertisements.
     * Scanning stops once the result is delivered or the subscription is disposed.
     */
    fun observePairingMode(scanType: ScanType, address: String): Single<Boolean> {
        startScan(scanType, address)
        // The scan starts when this method is called, not on subscription; doFinally stops it on
        // success, error or disposal.
        return pairingModeState.elementAt(0).toSingle()
            .doFinally { stopScan() }
    }

    /**
     * Observable to receive new devices on
     */
    fun observeNewDevices(): Observable<BLEDevice> {
        return newDevice.hide()
    }

    @SuppressLint("MissingPermission")
    fun startScan(scanType: ScanType, address: String? = null) {
        Timber.i("startScan $scanType $address")
        // The address is stored before the isScanning check, so a call during a running scan
        // changes which devices that scan emits.
        addressFilter = address
        if (isScanning) {
            Timber.i("Previous scan in progress!")
            return
        } else {
            isScanning = true
            runGuarded {
                val scannerSettings = ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                    .build()

                // With a null scanner nothing starts, so isScanning is cleared again.
                val scanner = bluetoothAdapter.bluetoothLeScanner
                isScanning = scanner != null
                try {
                    scanner?.startScan(
                        getScanFilters(scanType),
                        scannerSettings,
                        discoveryScanCallback
                    )
                } catch (e: Exception) {
                    isScanning = false
                    throw e
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun stopScan() {
        Timber.i("stopScan")
        // The flag is cleared before the guarded platform call, so it reads false even if stopping
        // fails.
        isScanning = false
        runGuarded {
            val scanner = bluetoothAdapter.bluetoothLeScanner
            scanner?.stopScan(discoveryScanCallback)
        }
    }
}
