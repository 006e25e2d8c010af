/*
 * Runs a firmware update for the current device. It waits for firmware data, downloads the file,
 * drops the BLE link, then starts a transfer over a BLE-OTA or an RFCOMM path chosen from the
 * device's capability bits. Transport state and progress are passed on through stateSubject and
 * progressSubject, which startUpdate replaces on every run, so callers must fetch the streams
 * again after starting. Every subscription goes into the one shared disposables container. After
 * COMPLETED, ABORTED or a transfer error, a reconnect is posted 3000 ms later before the final
 * result is reported, unless forceMode is set.
 */
package com.bramevel.adidasheadphones.model.ble.settings

import android.content.Context
import android.os.Handler
import android.util.Log
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.common.BatteryInfoProvider
import com.bramevel.adidasheadphones.model.ota.file.FWUpdateData
import com.bramevel.adidasheadphones.model.ota.file.FirmwareFileDownloader
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.bleprotocol.ota.IOTAService
import com.bramevel.bleprotocol.ota.lorvevel.LorvevelDeviceType
import com.bramevel.bleprotocol.ota.gaia.GaiaDeviceData
import com.bramevel.bleprotocol.ota.gaia.GaiaVersion
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable
import ota.OtaController
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * deviceHelper is inherited from BatteryInfoProvider, and every device, service and connection
 * lookup goes through it; when a lookup yields null, the step that depends on it is skipped
 * without any signal.
 */
class OTAController(private val context: Context) : BatteryInfoProvider(context) {

    /**
     * One transport instance serves every run; cancelTransfer stops it, and getStateStreamFor and
     * getProgressStreamFor read its streams.
     */
    private val otaTransport = OtaController()
    /**
     * Only forceUpdate sets it, and finishUpdate or failUpdate clear it; while it is true, the
     * reconnect after completion is skipped and a transfer error fails the update at once.
     */
    private var forceMode = false
    /**
     * Built with no arguments, so it posts to the Looper of the constructing thread; all 3000 ms
     * delayed tasks run there.
     */
    private val mainHandler = Handler()
    private val disposables = CompositeDisposable()
    /**
     * Replaced in startUpdate, so a subscriber holding the previous run's stream gets onComplete
     * instead of the new run's states.
     */
    private var stateSubject: BehaviorSubject<IOTAService.UpdateState> = BehaviorSubject.create()
    private var progressSubject: BehaviorSubject<Int> = BehaviorSubject.create()
    /**
     * True from startUpdate until finishUpdate, failUpdate or the error branch in subscribeUpdates
     * for devices without OTA bits.
     */
    private var updating = false

    /**
     * Derived from the subject that exists at call time, so it must be requested again after each
     * startUpdate.
     */
    fun getUpdateStateStream(): Observable<IOTAService.UpdateState>? {
        return stateSubject?.hide()
    }

    fun getProgressStream(): Observable<Int>? {
        return progressSubject?.hide()
    }

    /**
     * Null when there is no current device or no BLE service.
     */
    fun getReconnectStatusStream(): Observable<Boolean>? {
        return deviceHelper.getConnectedDevice()?.let {
            deviceHelper.getService()?.deviceSettings?.observeUpdateAvailable(it)
        }
    }

    fun loadConnectedDevices() {
        deviceHelper.loadConnectedDevices()
    }

    fun readFirmwareVersion(): Unit? = deviceHelper.getService()?.getVersionReader()?.readFirmwareVersion()

    /**
     * forceMode must be set before startUpdate, because it is read only later, when the transfer
     * ends or fails.
     */
    fun forceUpdate() {
        forceMode = true
        startUpdate()
    }

    /**
     * The old subjects are completed before they are replaced, so the previous run's subscribers
     * get a terminal signal; later stream getters return the new pair.
     */
    fun startUpdate() {
        disposeAll()
        updating = true
        stateSubject.onComplete()
        progressSubject.onComplete()
        stateSubject = BehaviorSubject.create()
        progressSubject = BehaviorSubject.create()

        // With no current device the update fails at once, after the subjects are reset.
        val device = deviceHelper.getConnectedDevice()
        if (device == null) failUpdate(IllegalStateException("No connected device"))
        // The device captured here is the one downloadFirmware and all later steps use, even if
        // the current device changes afterwards.
        device?.let { currentDevice ->
            deviceHelper.getService()?.deviceSettings?.observeFwData(currentDevice.deviceType)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.take(1L)
                ?.subscribe({ data ->
                    downloadFirmware(currentDevice, data)
                })?.let {
                    disposables.add(it)
                }
        }
    }

    fun cancelTransfer() {
        otaTransport.cancelUpdates()
    }

    fun disposeAll() {
        disposables.clear()
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun getDeviceType() = deviceHelper.getConnectedDevice()?.deviceType

    fun isUpdating() = updating

    fun getOtaFlag() = deviceHelper.getService()?.connectivityMonitor?.isOnline()

    /**
     * Passes Observable.merge two boolean streams: classic connection events for the current device's
     * address, mapped to isConnected, and the connected classic device list, mapped to whether it
     * contains that address. The current device is looked up again for every item.
     */
    fun getCombinedStatus(): Observable<Boolean>? = Observable.merge(
        deviceHelper.observeClassicState()
            ?.filter { it.address == deviceHelper.getConnectedDevice()?.deviceId }
            ?.map { it.connectionState },
        deviceHelper.observeClassicDevices()
            ?.map { devices -> devices.any { it.address == deviceHelper.getConnectedDevice()?.deviceId } }
    ).distinctUntilChanged()

    fun getVersionStream() = deviceHelper.getConnectedDevice()?.let {
        deviceHelper.getService()?.deviceSettings?.observeVersionCode(it)
    }

    fun getTransferStatusStream() = deviceHelper.getService()?.connectivityMonitor?.observeConnectivity()

    /**
     * Sets up two subscriptions side by side: one waits on startOta and then uses firmwareFile,
     * the other runs the download; DOWNLOADING_FROM_SERVER is emitted only after both exist.
     */
    private fun downloadFirmware(device: BLEDevice, data: FWUpdateData) {
        val fileDownloader = FirmwareFileDownloader(context, device.deviceType)
        // If firmwareFile is null when startOta delivers, the transfer never starts and no further
        // state follows.
        val disposable: Disposable = fileDownloader.startOta.take(1).subscribe {
            fileDownloader.firmwareFile?.let {
                runAfterDisconnect {
                    // Reached only after BLE has reported DISCONNECTED and 3000 ms have passed;
                    // state and progress subscriptions are attached right after the transfer is
                    // started.
                    startOtaTransfer(
                        context,
                        device,
                        it,
                        data
                    )
                    subscribeUpdates(device)
                }
            }
        }
        disposables.add(disposable)

        val disposable2 = fileDownloader.startFWFileDownload(data)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.d(TAG, "FW download successful")
            }, {
                // A download failure reaches subscribers as an error on the state stream.
                failUpdate(Throwable("FW download failed"))
            })
        disposables.add(disposable2)

        stateSubject.onNext(IOTAService.UpdateState.DOWNLOADING_FROM_SERVER)
    }

    /**
     * Subscribes to the connection state before disconnect is called, so the DISCONNECTED
     * transition cannot be missed.
     */
    private fun runAfterDisconnect(onBleDisconnected: () -> Unit) {
        deviceHelper.observeConnectionState()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.takeUntil { it == BLEDevice.ConnectionState.DISCONNECTED }
            ?.distinctUntilChanged()
            ?.subscribe {
                // Only a DISCONNECTED value schedules the callback; any other value is ignored.
                if (it == BLEDevice.ConnectionState.DISCONNECTED) {
                    mainHandler.postDelayed({ onBleDisconnected.invoke() }, 3000)
                }
            }
            ?.let { disposables.add(it) }
        deviceHelper.disconnect()
    }

    /**
     * Used for COMPLETED and ABORTED. The flags are reset and the state is emitted before
     * disposeAll is called.
     */
    private fun finishUpdate(state: IOTAService.UpdateState) {
        updating = false
        forceMode = false
        stateSubject.onNext(state)
        disposeAll()
    }

    /**
     * Unlike finishUpdate, it ends the state stream with an error and does not call disposeAll.
     */
    private fun failUpdate(cause: Throwable) {
        updating = false
        forceMode = false
        stateSubject.onError(cause)
    }

    /**
     * COMPLETED and ABORTED go through finishAfterReconnect and every other state is forwarded at
     * once. Errors go to handleRfcommError when the device has either OTA bit; otherwise the
     * update fails immediately.
     */
    private fun subscribeUpdates(device: BLEDevice) {
        getStateStreamFor(device)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    Log.w(TAG, "State changed: ${it.name}")
                    when (it) {
                        IOTAService.UpdateState.COMPLETED,
                        IOTAService.UpdateState.ABORTED -> finishAfterReconnect(device, it)
                        else -> stateSubject.onNext(it)
                    }
                },
                {
                    if (device.supportsOta) {
                        handleRfcommError(device, it)
                    } else {
                        updating = false
                        forceMode = false
                        stateSubject.onError(it)
                    }
                }
            )
            ?.let { disposables.add(it) }
        getProgressStreamFor(device)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    Log.i(TAG, "Update progress: $it")
                    // The transport reports a Double and toInt truncates it, so 42.9 is sent as
                    // 42.
                    progressSubject.onNext(it.toInt())
                },
                {
                    // A progress error ends only the progress stream; the state stream is not
                    // affected.
                    progressSubject.onError(it)
                }
            )
            ?.let { disposables.add(it) }
    }

    /**
     * Bit 34 is checked first, so a device with both bits uses the BLE-OTA transfer. The throw
     * happens inside the mainHandler task, not inside startUpdate.
     */
    private fun startOtaTransfer(
        context: Context,
        device: BLEDevice,
        file: File,
        data: FWUpdateData
    ) {
        when {
            device.supportsBleOta ->
                otaTransport.startGaiaUpdate(
                    context,
                    device.deviceId,
                    file,
                    gaiaConfigFromDevice(device)
                )

            device.supportsRfcomm ->
                otaTransport.startLorvevelUpdate(
                    context,
                    device.deviceId,
                    file,
                    data.firmware.format,
                    lorvevelDeviceType(device)
                )

            else -> throw IllegalStateException("RFCOMM OTA not available for device $device")
        }
    }

    /**
     * Reconnects only when the updated device still equals the stored current device and the
     * update is not forced; otherwise the state is reported at once. The CONNECTED watch is
     * subscribed before connect is called, so finishUpdate runs once the link is back.
     */
    private fun finishAfterReconnect(device: BLEDevice, state: IOTAService.UpdateState) {
        if (device == CommonPreferences(context).getCurrentDevice() && !forceMode) {
            Log.d(TAG, "Post BLE reconnection task and set final OTA state to $state")
            mainHandler.postDelayed({
                deviceHelper.observeConnectionState()
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.takeUntil {
                        it == BLEDevice.ConnectionState.CONNECTED
                    }
                    ?.subscribe {
                        if (it == BLEDevice.ConnectionState.CONNECTED) {
                            Log.d(TAG, "BLE reconnected, OTA is ended")
                            finishUpdate(state)
                        }
                    }
                    ?.let { disposables.add(it) }
                deviceHelper.connect(device, true)
            }, 3000)
        } else {
            Log.w(TAG, "Current device has changed or force OTA performed. Skip reconnection")
            finishUpdate(state)
        }
    }

    /**
     * In force mode the error is reported at once. Otherwise, after 3000 ms a watch for CONNECTED
     * is set up with a 20000 ms limit and connect is called; per its log line, failUpdate runs on
     * reconnection or on timeout.
     */
    private fun handleRfcommError(device: BLEDevice, throwable: Throwable) {
        if (forceMode) {
            Log.d("OTAController", "Force OTA Failed! We need to clean up!")
            failUpdate(throwable)
        } else {
            Log.i(TAG, "RFCOMM OTA error, let's post BLE reconnection task")
            mainHandler.postDelayed({
                deviceHelper.observeConnectionState()
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.takeUntil {
                        it == BLEDevice.ConnectionState.CONNECTED
                    }
                    ?.filter {
                        it == BLEDevice.ConnectionState.CONNECTED
                    }
                    ?.timeout(20000, TimeUnit.MILLISECONDS)
                    ?.doFinally {
                        Log.i(TAG, "BLE reconnected or timeout occurred, send OTA ERROR")
                        failUpdate(throwable)
                    }
                    ?.subscribe({}, { Log.w(TAG, "BLE reconnection not observed", it) })
                    ?.let { disposables.add(it) }
                deviceHelper.connect(device, true)
            }, 3000)
        }
    }

    /**
     * Uses the same capability order as startOtaTransfer, so the streams come from the transport
     * that was actually started.
     */
    private fun getStateStreamFor(device: BLEDevice): Observable<IOTAService.UpdateState>? {
        return when {
            device.supportsBleOta -> otaTransport.gaiaState
            device.supportsRfcomm -> otaTransport.lorvevelState
            else -> throw IllegalStateException("Unsupported device")
        }
    }

    /**
     * Values arrive as Double and are truncated to Int in subscribeUpdates.
     */
    private fun getProgressStreamFor(device: BLEDevice): Observable<Double>? {
        return when {
            device.supportsBleOta -> otaTransport.gaiaProgress
            device.supportsRfcomm -> otaTransport.lorvevelProgress
            else -> throw IllegalStateException("Unsupported device")
        }
    }

    /**
     * Only six device types map to a protocol version, three to V2 and three to V3. Any other type
     * throws, which a device with bit 34 set but an unlisted type would hit.
     */
    private fun gaiaConfigFromDevice(device: BLEDevice) =
        when (device.deviceType) {
            BLEDevice.Type.FREEMAN,
            BLEDevice.Type.DESIR,
            BLEDevice.Type.ARNOLD -> GaiaDeviceData(
                GaiaVersion.V2
            )

            BLEDevice.Type.OWENS,
            BLEDevice.Type.INFINITE,
            BLEDevice.Type.ASLLANI -> GaiaDeviceData(
                GaiaVersion.V3
            )

            else -> throw IllegalStateException("Not a GAIA device type: ${device.deviceType}")
        }

    /**
     * Only two types are mapped; any other type throws, even when the RFCOMM bit is set.
     */
    private fun lorvevelDeviceType(device: BLEDevice) =
        when (device.deviceType) {
            BLEDevice.Type.DUPLANTIS -> LorvevelDeviceType.DUPLANTIS
            BLEDevice.Type.KALLA -> LorvevelDeviceType.KALLA
            else -> throw IllegalStateException("Not an Lorvevel device type: ${device.deviceType}")
        }

    /**
     * Decides the error path: with neither bit set, a transfer error fails the update at once with
     * no reconnect.
     */
    private val BLEDevice.supportsOta get() = supportsBleOta || supportsRfcomm

    // Capability bit 35 of the device
    private val BLEDevice.supportsRfcomm
        get() = deviceHelper.supportsFeature(this, 34359738368L)

    // Capability bit 34 of the device
    private val BLEDevice.supportsBleOta
        get() = deviceHelper.supportsFeature(this, 17179869184L)

    companion object {
        private const val TAG = "OTAController"
    }
}
