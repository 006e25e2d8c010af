/*
 * Drives an Lorvevel firmware update over the RFCOMM connection from the base class. startOtaUpdate
 * stores the format and device type, creates new subjects and connects. startConnection then reads
 * DFU info and starts the SDK data transfer with statusListener. SDK callbacks feed
 * progressSubject and updateStateSubject. Success, cancel and error each disconnect first. After
 * FINISH_DELAY_MS they emit the terminal state and call release, which also resets the connection
 * flags.
 */
package com.bramevel.bleprotocol.ota.lorvevel

import android.content.Context
import com.lorvevel.liblogger.LorvevelLogger
import com.lorvevel.sdk.LorvevelSDK
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl
import com.lorvevel.sdk.api.ota.FotaInfo
import com.lorvevel.sdk.api.utils.FotaStatus
import com.bramevel.bleprotocol.ota.IOTAService
import com.bramevel.bleprotocol.ota.OtaError
import com.bramevel.bleprotocol.ota.lorvevel.connection.LorvevelOtaConnection
import com.bramevel.bleprotocol.ota.rfcomm.AbstractOtaRfcommConnection
import com.bramevel.bleprotocol.ota.rfcomm.RfcommConnectionSource
import timber.log.Timber
import java.io.File

private const val RETRY_DELAY_MS = 3000L
/**
 * This is the wait between disconnecting and emitting COMPLETED, ABORTED or the error, followed by
 * release.
 */
private const val FINISH_DELAY_MS = 5000L
/**
 * This is the wait after STATUS_REBOOT before commitFirmware runs.
 */
private const val REBOOT_DELAY_MS = 1000L

class LorvevelOtaUpgrader(
    private val context: Context
) : AbstractOtaRfcommConnection() {
    /**
     * The value is set in startOtaUpdate. startConnection and startTransfer read it, so reaching
     * them first throws UninitializedPropertyAccessException.
     */
    private lateinit var deviceType: LorvevelDeviceType
    private var fwUpdateFormat: String? = null
    override var rfcommSource: RfcommConnectionSource = LorvevelOtaConnection(context)

    override fun attachSource(rfcommSource: RfcommConnectionSource) {
        this.rfcommSource = rfcommSource
    }


    private var statusListener: LorvevelFOTAControl.LorvevelFOTAStatusListener = object : LorvevelFOTAControl.LorvevelFOTAStatusListener {
        override fun onFotaProgressChanged(progress: Int) {
            handleProgress(progress)
        }

        override fun onFotaStatusChanged(otaStatus: FotaStatus) {
            handleStatus(otaStatus)
        }
    }

    /**
     * Emits ABORTING right away. ABORTED comes only through handleAbort, when a USER_CANCELLED
     * status arrives.
     */
    fun abort() {
        Timber.i( "Abort OTA")

        updateStateSubject?.onNext(IOTAService.UpdateState.ABORTING)
        progressSubject?.onComplete()
        stopTransfer()
    }

    private fun stopTransfer() {
        // SDK exceptions are logged and swallowed so that the abort and error paths still go on to
        // disconnect and release.
        try {
            LorvevelSDK.getInstance().fotaControl.stopDataTransfer()
        } catch (e: Exception) {
            Timber.d("Something went wrong: $e")
        }
    }

    private fun resetFlags() {
        setConnected(false)
        isInitialConnection = true
        isDisconnectReported = false
    }

    private fun handleProgress(progress: Int) {
        Timber.d("onOtaProgressChanged: $progress %")
        progressSubject?.onNext(progress.toDouble())
    }

    private fun handleStatus(otaStatus: FotaStatus) {
        Timber.d("onOtaStatusChanged: ${otaStatus}")

        when (otaStatus) {
            FotaStatus.STATUS_STARTED -> {
                updateStateSubject?.onNext(IOTAService.UpdateState.UPLOADING_TO_DEVICE)
            }
            // Without a connection, a reboot status schedules no commit and emits no
            // REBOOT_NEEDED.
            FotaStatus.STATUS_REBOOT -> {
                if (isConnected) {
                    handler.postDelayed({
                        commitFirmware()
                    }, REBOOT_DELAY_MS)

                    // REBOOT_NEEDED is emitted at once, about REBOOT_DELAY_MS before the commit
                    // actually runs.
                    updateStateSubject?.onNext(IOTAService.UpdateState.REBOOT_NEEDED)
                }
            }
            FotaStatus.STATUS_SUCCEED -> handleComplete()
            FotaStatus.BATTERY_LOW -> {
                Timber.d("Battery low.... what now?")

                updateStateSubject?.onNext(IOTAService.UpdateState.BATTERY_LOW)
            }
            FotaStatus.STATUS_AUTO_REBOOT -> {
                // not used
            }
            FotaStatus.STATUS_READY_TO_UPDATE_FILESYSTEM -> {
                // not used
            }
            FotaStatus.USER_CANCELLED -> handleAbort()
            else -> {
                handleError(otaStatus)
            }
        }
    }

    private fun commitFirmware() {
        Timber.d("Delayed OTA commit")

        LorvevelSDK.getInstance().fotaControl.applyNewFirmware(IOTAService.batteryLevelThrd)
    }

    private fun handleAbort() {
        rfcommSource.disconnect()
        handler.postDelayed({
            finishAbort()
        }, FINISH_DELAY_MS)
    }

    private fun finishAbort() {
        updateStateSubject?.onNext(IOTAService.UpdateState.ABORTED)

        release()
    }

    private fun handleComplete() {
        Timber.d("OTA complete!")

        rfcommSource.disconnect()
        handler.postDelayed({
            finishComplete()
        }, FINISH_DELAY_MS)
    }

    private fun finishComplete() {
        updateStateSubject?.onNext(IOTAService.UpdateState.COMPLETED)

        release()
    }

    private fun handleError(otaStatus: FotaStatus) {
        Timber.d("OTA error: ${otaStatus}")

        // Clearing connected first means that a later STATUS_REBOOT will not schedule a commit.
        setConnected(false)
        if (otaStatus != FotaStatus.USER_CANCELLED) {
            stopTransfer()
        } else {
            Timber.i( "abortUpgrade was already called during cancel!")
        }

        rfcommSource.disconnect()
        handler.postDelayed({
            finishError()
        }, FINISH_DELAY_MS)
    }

    private fun finishError() {
        updateStateSubject?.onError(OtaError(OtaError.ErrorType.SDK_FLASHING_ERROR))

        release()
    }

    private fun startTransfer(upgradeFile: File?) {
        Timber.d("Start upgrade with upgrade file: $upgradeFile, " +
                    "fwUpdateFormat: $fwUpdateFormat, deviceType: $deviceType")

        try {
            val fotaSettings = createFotaSettings(upgradeFile, fwUpdateFormat, deviceType)
            LorvevelSDK.getInstance().fotaControl.startDataTransfer(fotaSettings, statusListener)
        } catch (e: Throwable) {
            Timber.d("Cannot create FOTA settings: $e")
            handleError(FotaStatus.FOTA_START_FAIL)
        }
    }

    fun startOtaUpdate(deviceId: String, upgradeFile: File, fwUpdateFormat: String?, deviceType: LorvevelDeviceType) {
        Timber.i("startOTAUpdate: deviceId = $deviceId, file = $upgradeFile, fwUpdateFormat = $fwUpdateFormat, deviceType = $deviceType")

        // Both values must be set before connectToDevice, because the connection callbacks read
        // them.
        this.fwUpdateFormat = fwUpdateFormat
        this.deviceType = deviceType

        // Create new subjects
        initSubjects()

        // Start OTA
        connectToDevice(deviceId, upgradeFile)
    }

    /**
     * Flags are reset before the base release, so the next startOtaUpdate begins as an initial
     * connection.
     */
    override fun release() {
        resetFlags()

        super.release()
    }

    override fun startConnection(upgradeFile: File?) {
        //Set up log Level
        LorvevelLogger.getInstance().setLogLevel(1)
        val fotaControl: LorvevelFOTAControl = LorvevelSDK.getInstance().fotaControl
        val fotaInfo: FotaInfo = fotaControl.requestDFUInfo(deviceType.fotaTarget)
        Timber.d("FotaInfo: ${describeFotaInfo(fotaInfo)}")

        // A null firmware version is treated as a failed start and never begins the transfer.
        if (fotaInfo.fwVersion != null) {
            startTransfer(upgradeFile)
        } else {
            // No firmware version reported
            handleError(FotaStatus.FOTA_START_FAIL)
        }
    }

}
