/*
 * Runs a firmware upgrade over the GAIA client service and reports it as state and progress
 * streams. The constructor prepares the service once and registers a publication listener. start
 * checks for a pending battery-low confirmation, creates the subjects and connects, and connection
 * results drive the rest of the run. The first CONNECTED result schedules the upload. Progress
 * publications update the subjects, confirmations are answered on the handler, and END disconnects
 * and later finishes. The flags are shared state: finish or termination clears the subjects and
 * resets them, and the next start recreates the subjects.
 */
package com.bramevel.bleprotocol.ota.gaia

import android.content.Context
import android.net.Uri
import android.os.Handler
import subscribers.PublicationListener
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.requests.qtil.ConfirmationRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.StopUpgradeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.UploadRequest
import com.qualcomm.qti.gaiaclient.core.upgrade.data.ChunkSizeType
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeErrorStatus
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeInfoType
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeState
import com.qualcomm.qti.libraries.upgrade.data.ConfirmationOptions
import com.bramevel.bleprotocol.ota.IOTAService
import com.bramevel.bleprotocol.ota.OtaError
import com.bramevel.bleprotocol.ota.gaia.connection.GaiaConnectionManager
import com.bramevel.bleprotocol.ota.gaia.connection.ResourceTracker
import upgrade.UpgradeError
import upgrade.UpgradeProgress
import upgrade.UploadOptions
import gaia.service.GaiaClientService
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import timber.log.Timber

internal class GaiaOtaManager(context: Context) {
    /**
     * Null before start and after a run ends, so callers must read it after start; being backed by
     * a BehaviorSubject, it replays the latest state to late subscribers.
     */
    val updateStateObservable: Observable<IOTAService.UpdateState>?
        get() = stateSubject?.hide()

    /**
     * Has the same lifetime as the state stream; it carries upload progress values and is
     * completed on abort, finish or termination.
     */
    val progressObservable: Observable<Double>?
        get() = progressSubject?.hide()

    val isUpgradeStarted: Boolean
        get() = upgradeStarted

    private var stateSubject: BehaviorSubject<IOTAService.UpdateState>? = null
    private var progressSubject: BehaviorSubject<Double>? = null
    private val context: Context = context
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so delayed upload,
     * completion, stop and confirmation steps all run there.
     */
    private val handler = Handler()
    private val disposables = CompositeDisposable()
    private val resourceTracker: ResourceTracker
    private lateinit var gaiaConnection: GaiaConnectionManager

    private var deviceData: GaiaDeviceData? = null
    /**
     * Set false on the UPLOAD state and true again on VALIDATING, abort or release; it gates the
     * connection-restored and disconnect reports.
     */
    private var transferIdle = true
    /**
     * Makes only the first CONNECTED result of a run start the upload; later reconnects just
     * report restoration.
     */
    private var upgradeStarted = false
    /**
     * start sets this true, so the first disconnect during a transfer is swallowed.
     */
    private var disconnectNotified = true
    /**
     * Read by finishUpgrade to choose ABORTED over COMPLETED, and cleared in release.
     */
    private var aborted = false

    /**
     * The service is prepared and the listener registered before the first start, and again by a
     * start after release.
     */
    init {
        resourceTracker = ResourceTracker()
        prepareService()
    }

    /**
     * release gives the service back at the end of each run, so a later start prepares it again.
     */
    private fun prepareService() {
        if (::gaiaConnection.isInitialized && GaiaClientService.isServiceReady()) return
        Timber.d("Prepare GaiaClientService")
        GaiaClientService.prepare(context)
        val publicationManager = GaiaClientService.getPublicationManager()

        registerPublications(publicationManager)
        val requestManager = GaiaClientService.getRequestManager()
        gaiaConnection = GaiaConnectionManager(publicationManager, requestManager)
    }

    /**
     * Order matters: the battery check reads the subject left by the previous run before
     * createSubjects runs, and only then does connect begin.
     */
    fun start(deviceId: String, file: File?, deviceData: GaiaDeviceData) {
        prepareService()
        disconnectNotified = true
        resourceTracker.reset()
        // Example: a prior run published BATTERY_LOW, so this call answers that confirmation with
        // CONFIRM and returns without reconnecting, keeping the existing subjects.
        if (handleBatteryLow()) {
            return
        }
        this.deviceData = deviceData
        createSubjects()
        connect(deviceId, file)
    }

    /**
     * The stop request is posted to the handler, and both of its listener callbacks disconnect.
     */
    fun abort() {
        Timber.i("Abort OTA")
        stateSubject?.onNext(IOTAService.UpdateState.ABORTING)
        transferIdle = true
        aborted = true
        progressSubject?.onComplete()
        scheduleStopUpgrade(context)
    }

    private fun onConnected(file: File?) {
        resourceTracker.markConnected()
        if (!upgradeStarted) {
            upgradeStarted = true
            startUpdate(file)
        } else if (!transferIdle) {
            stateSubject?.onNext(IOTAService.UpdateState.CONNECTION_RESTORED)
        }
    }


    private fun onDisconnected(result: DataOrError<GaiaDevice?, BluetoothStatus>?) {
        // Trace: after start the flag is true, so the first drop while uploading only sets it
        // false; the second publishes DISCONNECTED and sets it true again.
        if (!transferIdle) {
            // While a transfer runs, only every other disconnect is reported.
            disconnectNotified = if (disconnectNotified) {
                false
            } else {
                stateSubject?.onNext(IOTAService.UpdateState.DISCONNECTED)
                true
            }
        }
        // An error attached to the result is passed to the tracker whether or not a transfer runs.
        result?.error?.let { handleResourceError(it) }
    }

    private fun handleResourceError(status: BluetoothStatus) {
        Timber.i("handleResourceError: status $status")
        resourceTracker.markError()
        // Termination is scheduled only when the tracker reports an error after marking.
        if (resourceTracker.isError()) {
            scheduleTermination()
        }
    }

    /**
     * Existing subjects are kept, so a start after a battery-low stop reuses the one still holding
     * BATTERY_LOW.
     */
    private fun createSubjects() {
        if (progressSubject == null) {
            progressSubject = BehaviorSubject.create()
        }
        if (stateSubject == null) {
            stateSubject = BehaviorSubject.create()
        }
    }

    private fun registerPublications(publicationManager: PublicationManager) {
        val listener: PublicationListener =
            object : PublicationListener {
                override fun onChunkSize(type: ChunkSizeType?, size: Int) {
                    Timber.d("onChunkSize: type = $type, size = $size")
                }

                override fun onProgress(upgradeProgress: UpgradeProgress) {
                    handleProgress(upgradeProgress)
                }

                override fun onError(upgradeError: UpgradeError) {
                    handleFlashingError(upgradeError)
                }
            }
        // The listener routes progress and errors into the handlers below and only logs chunk
        // size.
        publicationManager.register(listener)
    }

    private fun handleConfirmation(
        confirmation: UpgradeConfirmation,
        options: Array<ConfirmationOptions>
    ) {
        Timber.i("Upgrade requires confirmation: ${confirmation.name}")
        // Battery low is not answered here: it is published and then answered by handleBatteryLow
        // on the next start. Other confirmations are posted to the handler.
        if (confirmation == UpgradeConfirmation.BATTERY_LOW_ON_DEVICE) {
            stateSubject?.onNext(IOTAService.UpdateState.BATTERY_LOW)
        } else {
            postConfirmation(context, confirmation, options)
        }
    }

    private fun scheduleCompletion() {
        // The link is dropped first, and the subjects are completed CONNECT_DELAY_MS (5000 ms)
        // later.
        gaiaConnection.disconnect(context)
        handler.postDelayed(
            {
                finishUpgrade()
            },
            GaiaTimeouts.CONNECT_DELAY_MS
        )
    }

    /**
     * Emits the terminal state, completes both subjects, then nulls them and resets the flags, so
     * the observable getters return null afterwards.
     */
    private fun finishUpgrade() {
        if (aborted) {
            stateSubject?.onNext(IOTAService.UpdateState.ABORTED)
        } else {
            stateSubject?.onNext(IOTAService.UpdateState.COMPLETED)
        }
        progressSubject?.onComplete()
        stateSubject?.onComplete()
        clearSubjects()
        release()
    }

    private fun handleFlashingError(error: UpgradeError) {
        // The stop request is posted before the error ends the state stream; the subjects stay set
        // until finish or termination clears them.
        scheduleStopUpgrade(context)
        stateSubject?.onError(OtaError(OtaError.ErrorType.SDK_FLASHING_ERROR))
    }

    private fun handleProgress(upgradeProgress: UpgradeProgress) {
        // A publication without a type is ignored.
        when (upgradeProgress.type ?: return) {
            UpgradeInfoType.UPLOAD_PROGRESS -> {
                progressSubject?.onNext(upgradeProgress.uploadProgress)
            }
            UpgradeInfoType.END -> {
                scheduleCompletion()
            }
            UpgradeInfoType.STATE -> {
                val state = upgradeProgress.state
                handleUpgradeState(state)
            }
            UpgradeInfoType.CONFIRMATION -> {
                val confirmation = upgradeProgress.confirmation
                val options = upgradeProgress.options
                handleConfirmation(confirmation, options)
            }
        }
    }

    private fun handleUpgradeState(state: UpgradeState) {
        Timber.i("upgradeProgress.state: $state")
        when (state) {
            UpgradeState.UPLOAD -> {
                transferIdle = false
                stateSubject?.onNext(IOTAService.UpdateState.UPLOADING_TO_DEVICE) ?: return
            }
            UpgradeState.VALIDATION -> {
                // Trace for a two-stage device: the first VALIDATION arrives while the state is
                // UPLOADING_TO_DEVICE, so the method emits UPLOADING_TO_SECOND_EARBUD and returns
                // with transferIdle still false. The next VALIDATION sees the new state and falls
                // through to VALIDATING.
                if (stateSubject?.value
                    == IOTAService.UpdateState
                        .UPLOADING_TO_DEVICE
                ) {
                    deviceData?.let { data ->
                        if (data.hasTwoStageUpload) {
                            stateSubject?.onNext(IOTAService.UpdateState.UPLOADING_TO_SECOND_EARBUD)
                            return
                        }
                    }
                }

                // Reached on the first VALIDATION of a single-stage device or the second of a
                // two-stage one; later disconnects are no longer reported.
                transferIdle = true
                stateSubject?.onNext(IOTAService.UpdateState.VALIDATING) ?: return
            }
            UpgradeState.REBOOT -> {
                stateSubject?.onNext(IOTAService.UpdateState.REBOOT_NEEDED) ?: return
            }
            else -> {
            }
        }
    }

    private fun scheduleTermination() {
        Timber.i("scheduleOTATermination")
        // Waits STOP_DELAY_MS (2000 ms) before ending the run with an error.
        handler.postDelayed(
            {
                terminateUpdate()
            },
            GaiaTimeouts.STOP_DELAY_MS
        )
    }

    private fun terminateUpdate() {
        Timber.d("Terminate update!")
        // onError is terminal for an Rx subject, so the onComplete that follows on the same
        // subject emits nothing downstream.
        stateSubject?.onError(OtaError(OtaError.ErrorType.SDK_FLASHING_ERROR))
        progressSubject?.onComplete()
        stateSubject?.onComplete()
        clearSubjects()
        release()
    }

    private fun startUpdate(file: File?) {
        val uri = Uri.fromFile(file)

        Timber.d("Update started with file: " + uri.path)
        // The upload starts STOP_DELAY_MS (2000 ms) after the connection is reported.
        handler.postDelayed(
            {
                runUpload(uri)
            },
            GaiaTimeouts.STOP_DELAY_MS
        )
    }

    private fun runUpload(uri: Uri) {
        uploadFile(context, uri)
    }

    private fun scheduleStopUpgrade(context: Context) {
        handler.post {
            runStopUpgrade(
                context
            )
        }
    }

    private fun runStopUpgrade(context: Context) {
        stopUpgradeRequest(context)
    }

    private fun connect(deviceId: String, file: File?) {
        gaiaConnection.connect(context, GaiaDevice(deviceId))
        // Each connection result reaches onConnectionState with the file captured by start; the
        // subscription is held in disposables until release.
        disposables.add(
            gaiaConnection.observeConnectedDevice()
                .distinctUntilChanged()
                .subscribe { result ->
                    onConnectionState(file, result)
                }
        )
    }

    private fun onConnectionState(
        file: File?,
        result: DataOrError<GaiaDevice?, BluetoothStatus>?,
    ) {
        Timber.i(
            "Connection resource state: ${result?.data?.state} error ${result?.error?.name}"
        )

        // Results without data or state are dropped, and states other than DISCONNECTED and
        // CONNECTED are ignored.
        when (result?.data?.state ?: return) {
            ConnectionState.DISCONNECTED -> {
                onDisconnected(result)
            }
            ConnectionState.CONNECTED -> {
                onConnected(file)
            }
            else -> {
            }
        }
    }

    private fun handleBatteryLow(): Boolean {
        if (stateSubject?.value == IOTAService.UpdateState.BATTERY_LOW) {
            executeConfirmation(
                context,
                UpgradeConfirmation.BATTERY_LOW_ON_DEVICE,
                arrayOf(ConfirmationOptions.CONFIRM)
            )
            return true
        }
        return false
    }

    private fun stopUpgradeRequest(context: Context) {
        val request = StopUpgradeRequest(buildStopUpgradeListener())

        val requestManager = GaiaClientService.getRequestManager()
        requestManager.execute(context.applicationContext, request)
    }

    private fun executeConfirmation(
        context: Context,
        confirmation: UpgradeConfirmation,
        options: Array<ConfirmationOptions>,
    ) {
        var confirmationType = confirmation
        var confirmationOption = ConfirmationOptions.CONFIRM
        // Only TRANSFER_COMPLETE can change the option: it uses INTERACTIVE_COMMIT when the device
        // offers it, and every other case uses CONFIRM.
        when (confirmation) {
            UpgradeConfirmation.TRANSFER_COMPLETE -> {
                if (options.contains(ConfirmationOptions.INTERACTIVE_COMMIT)) {
                    confirmationOption =
                        ConfirmationOptions.INTERACTIVE_COMMIT
                }
            }
            UpgradeConfirmation.IN_PROGRESS -> {
                confirmationType = UpgradeConfirmation.IN_PROGRESS
            }
            else -> {
            }
        }
        Timber.i("executeConfirmation: confirmationType = $confirmationType, confirmationOption = ${confirmationOption.name}")
        // A failure of this request reaches handleFlashingError as UPGRADE_PROCESS_ERROR.
        val request = ConfirmationRequest(
            confirmationType, confirmationOption,
            buildProgressListener(UpgradeErrorStatus.UPGRADE_PROCESS_ERROR)
        )

        val requestManager = GaiaClientService.getRequestManager()
        requestManager.execute(context.applicationContext, request)
    }

    private fun uploadFile(context: Context, uri: Uri) {
        // Without device data from start, no upload request is sent.
        deviceData?.let { deviceData ->
            val uploadParams = UploadOptions.create(uri, deviceData.gaiaVersion.value, false)
            // A failure of the upload request is reported as GAIA_INITIALISATION_ERROR.
            val request = UploadRequest(
                uploadParams,
                buildProgressListener(UpgradeErrorStatus.GAIA_INITIALISATION_ERROR)
            )
            val requestManager = GaiaClientService.getRequestManager()
            requestManager.execute(context.applicationContext, request)
        }
    }

    private fun buildStopUpgradeListener(): RequestListener<Void?, Void?, Void?> {
        // onSuccess and onError both drop the link, so a stop ends in a disconnect on either path.
        return object : RequestListener<Void?, Void?, Void?> {
            override fun onSuccess(v: Void?) {
                Timber.i("buildStopUpgrade onComplete")
                gaiaConnection.disconnect(context)
            }

            override fun onError(v: Void?) {
                Timber.d("buildStopUpgrade onError")
                gaiaConnection.disconnect(context)
            }

            override fun onProgress(v: Void?) {
            }
        }
    }

    private fun buildProgressListener(status: UpgradeErrorStatus): RequestListener<Void?, Void?, Void?> {
        return object : RequestListener<Void?, Void?, Void?> {
            override fun onSuccess(v: Void?) {
                Timber.d("UpgradeProgressListener.onComplete: $v")
            }

            /**
             * Only onError reaches the error path; onSuccess and onProgress only log.
             */
            override fun onError(v: Void?) {
                Timber.d("UpgradeProgressListener.onError: $v")
                handleFlashingError(UpgradeError(status))
            }

            override fun onProgress(v: Void?) {
                Timber.d("UpgradeProgressListener.onProgress: $v")
            }
        }
    }

    /**
     * Resets the per-run flags and tracker, then releases the service the constructor prepared.
     */
    private fun release() {
        aborted = false
        upgradeStarted = false
        transferIdle = true
        disconnectNotified = false
        resourceTracker.reset()
        disposables.clear()
        handler.removeCallbacksAndMessages(null)
        Timber.d("Release GaiaClientService")
        GaiaClientService.release(context)
    }

    private fun clearSubjects() {
        progressSubject = null
        stateSubject = null
    }

    private fun postConfirmation(
        context: Context,
        confirmation: UpgradeConfirmation,
        options: Array<ConfirmationOptions>
    ) {
        handler.post {
            runConfirmation(
                context,
                confirmation,
                options
            )
        }
    }

    private fun runConfirmation(
        context: Context,
        confirmation: UpgradeConfirmation,
        options: Array<ConfirmationOptions>
    ) {
        executeConfirmation(context, confirmation, options)
    }
}
