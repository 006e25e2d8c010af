/*
 * Runs a firmware upgrade with a device as a state machine driven by the replies from
 * OtaServiceWrapper. startOta reads the downloaded firmware file into an UpdateFileManager,
 * subscribes to incoming packets, and sends the first request. handleOtaPacket then routes each
 * reply to a handler chosen by the current state, and that handler sends the next request and
 * advances the state. File chunks go out directly or, when useRwcp is set, through the inner
 * DataTransferHandler, which wraps an RwcpClient and releases queued progress values as the client
 * reports progress. prepareFirmware must run before startOta, and resetOtaState releases timers,
 * subscriptions and transfer state on completion, abort or disconnect.
 */
package com.bramevel.adidasheadphones.model.ota

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.bramevel.adidasheadphones.model.ota.file.FirmwareFileDownloader
import com.bramevel.adidasheadphones.model.ota.file.UpdateFileManager
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.bt.connectionservice.model.errors.AdidasThrowable
import com.bramevel.bt.connectionservice.model.ota.ResumePoint
import com.bramevel.bt.connectionservice.model.ota.rwcp.RwcpClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.util.LinkedList
import ota3.OtaPacket
import ota3.OtaPackets
import ota3.RESPONSE_FLAG
import ota.OtaServiceWrapper
import util.ByteUtils
import app.version.PeriodicCountDownTimer

/**
 * With a null otaServiceWrapper every send and subscription is skipped through safe calls, but
 * state changes are still published.
 */
class OtaManager(val context: Context, private val otaServiceWrapper: OtaServiceWrapper?) {

    /**
     * Chooses between sending chunks through the RWCP client and sending them one packet at a
     * time; startOta always sets it to true before any request goes out.
     */
    private var useRwcp: Boolean = false
    private lateinit var device: BLEDevice

    private var firmwareDownloader: FirmwareFileDownloader? = null
    private var notificationSubscription: Disposable? = null
    private var dataSubscription: Disposable? = null
    private var progressSubscription: Disposable? = null
    private var responseSubscription: Disposable? = null
    /**
     * Built in init through createTimer, so it already exists when resetOtaState or
     * finishDataTransfer cancel it.
     */
    private lateinit var dataTransferTimer: CountDownTimer

    /**
     * Reset only after an isInitialized check, because a disconnect can reset the state before
     * startOta has created it.
     */
    private lateinit var otaUpgradeFileManager: UpdateFileManager
    private var dataTransferHandler: DataTransferHandler? = null

    private val logTag: String = "OTAManager"
    /**
     * Counts timer-driven restarts; onFinish stops restarting once it reaches 3.
     */
    private var retryCount = 0

    private val stateSubject: BehaviorSubject<OTAUpgradeState> = BehaviorSubject.create()
    private val progressSubject: BehaviorSubject<Float> = BehaviorSubject.create()

    /**
     * Runs on the main looper for the delayed validation re-sends; resetOtaState clears its
     * callbacks so a pending re-send cannot fire after a reset.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var state: OTAUpgradeState = OTAUpgradeState.NOT_STARTED
    /**
     * Set from the device's reply in UPGRADE_SYNC, and it picks the branch taken in
     * handleUpgradeStartResponse.
     */
    private var resumePoint: ResumePoint = ResumePoint.START

    /**
     * dataTransferTimer is lateinit, so it must be created here before any reset can cancel it.
     */
    init {
        createTimer()
    }

    fun getProgress(): Observable<Float> {
        return progressSubject
    }

    fun getStateFlow(): Observable<OTAUpgradeState> {
        return stateSubject
    }

    /**
     * REBOOTING is published before the request is sent, so observers see the new state even when
     * the wrapper is null.
     */
    fun reboot() {
        setState(OTAUpgradeState.REBOOTING)
        otaServiceWrapper?.send(OtaPackets.buildRebootPacket())
    }

    /**
     * startOta and handleStartedPacket read firmwareFile from this downloader; without this call
     * both see a null downloader and send nothing.
     */
    fun prepareFirmware(currentVersion: String, device: BLEDevice) {
        firmwareDownloader = FirmwareFileDownloader(context, device.deviceType)
    }

    fun handleDisconnected() {
        Log.i(logTag, "handleDisconnected, will reset OTA state")
        resetOtaState()
    }

    /**
     * If the downloader has no firmware file, only the transfer handler is created and no request
     * is sent.
     */
    @Throws(AdidasThrowable::class)
    private fun startOta(device: BLEDevice) {
        this.device = device
        val firmwareFile = firmwareDownloader?.firmwareFile
        this.useRwcp = true
        // Created before the progress and data subscriptions, because both of them forward values
        // into dataTransferHandler.
        createTransferHandler()
        if (firmwareFile != null) {
            val fileBytes = UpdateFileManager.readFileBytes(firmwareFile)
            otaUpgradeFileManager = UpdateFileManager(fileBytes, device.deviceType)

            // With RWCP, progress values are queued and only published from onProgress as the
            // client reports progress; otherwise each value is published at once.
            progressSubscription = otaUpgradeFileManager.progress
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { f ->
                    if (this.useRwcp) {
                        dataTransferHandler?.progressQueue?.add(f)
                    } else {
                        progressSubject.onNext(f)
                    }
                }

            // Subscriptions are set up before startUpgrade sends the first request, so the first
            // reply cannot arrive unobserved.
            subscribeToPackets()
            startUpgrade()
        }
    }

    private fun subscribeToPackets() {
        notificationSubscription = otaServiceWrapper?.observePackets()?.subscribe { packet ->
            handleOtaPacket(packet)
        }
        otaServiceWrapper?.setNotifications(true)

        // The data channel is observed only for RWCP, because receiveData feeds the RwcpClient.
        if (this.useRwcp) {
            dataSubscription = otaServiceWrapper?.observeData()?.subscribe { data ->
                dataTransferHandler?.receiveData(data)
            }
            otaServiceWrapper?.setDataNotifications(true)
        }
    }

    private fun sendSetEndpoint() {
        // Clears progress values left from an earlier transfer so that onProgress cannot release
        // them.
        dataTransferHandler?.progressQueue?.clear()
        setState(OTAUpgradeState.SET_ENDPOINT)
        otaServiceWrapper?.send(
            OtaPackets.buildRwcpPacket(true)
        )
    }

    private fun sendRegisterNotifications() {
        setState(OTAUpgradeState.REGISTER_NOTIFICATIONS)
        otaServiceWrapper?.send(
            OtaPackets.buildOtaCommand(0x4001, 0x12, null)
        )
    }

    private fun sendStartPacket() {
        setState(OTAUpgradeState.STARTED)
        // The empty 0x640 command is expected to be answered by 0x8640, which handleStartedPacket
        // waits for.
        otaServiceWrapper?.send(OtaPacket(0x640, ByteArray(0), 0))
    }

    private fun resetOtaState() {
        Log.i(logTag, "resetOTAState")
        handler.removeCallbacksAndMessages(null)
        // Setting NOT_STARTED here means that after abortOta or completeOta, observers receive
        // ABORTED or COMPLETED followed immediately by NOT_STARTED.
        setState(OTAUpgradeState.NOT_STARTED)
        dataTransferHandler?.progressQueue?.clear()
        dataTransferHandler?.resetTransfer()
        dataTransferTimer.cancel()

        if (::otaUpgradeFileManager.isInitialized){
            otaUpgradeFileManager.reset()
        }
        retryCount = 0
        // Disposing these ends packet and data handling; only another startOta subscribes again.
        dataSubscription?.dispose()
        notificationSubscription?.dispose()
        progressSubscription?.dispose()
    }

    private fun startUpgrade() {
        if (useRwcp) {
            sendSetEndpoint()
        } else {
            sendRegisterNotifications()
        }
    }

    private fun handleOtaPacket(packet: OtaPacket) {
        Log.i(
            logTag,
            "handleOTAState: got command " + ByteUtils.toHex(OtaPacket.encode(packet))
        )
        Log.i(logTag, "handleOTAState: state = " + state.name)

        // Packets that arrive while the state is ABORTED get neither an acknowledgement nor a
        // handler.
        if (state == OTAUpgradeState.ABORTED) {
            return
        }

        // The error check comes before the acknowledgement and dispatch, so an error packet gets
        // only the wrapped echo and then the abort.
        if (handleErrorPacket(packet)) {
            abortOta()
            return
        }

        // Packets whose command id lacks bit 0x8000 and that carry a payload are acknowledged
        // first; for example, 0x4003 and 0x8000 gives 0, so a 0x4003 with payload is acknowledged,
        // while 0x8640 has the bit set and is not.
        if (((packet.commandId and RESPONSE_FLAG) != RESPONSE_FLAG) && packet.payload.isNotEmpty()) {
            otaServiceWrapper?.send(
                OtaPackets.buildAcknowledgementPacket()
            )
        }

        // States without a branch, such as NOT_STARTED, TRANSFER_COMPLETE, COMPLETED and
        // REBOOTING, ignore every packet.
        when (state) {
            /*##################################################################
             ###################### STARTING OTA PACKETS #######################
             ##################################################################*/
            OTAUpgradeState.SET_ENDPOINT -> handleSetEndpointResponse(packet)
            OTAUpgradeState.REGISTER_NOTIFICATIONS -> handleRegisterResponse(packet)
            OTAUpgradeState.STARTED -> handleStartedPacket(packet)
            /*##################################################################
             ######################## OTA SYNC PACKETS ##########################
             ##################################################################*/
            OTAUpgradeState.UPGRADE_SYNC -> handleResumePointResponse(packet)
            OTAUpgradeState.UPGRADE_START -> handleUpgradeStartResponse(packet)
            OTAUpgradeState.UPGRADE_START_DATA -> handleUploadStartResponse(packet)
            /*##################################################################
             ###################### DATA TRANSFER PACKETS #######################
             ##################################################################*/
            OTAUpgradeState.UPGRADING -> handleDataTransferResponse(packet)
            /*##################################################################
             #################### FINISHING/VALIDATE PACKETS ####################
             ##################################################################*/
            OTAUpgradeState.VALIDATING -> handleValidatingPacket(packet)
            OTAUpgradeState.COMMITTING -> handleCommittingPacket(packet)
            else -> {}
        }
    }

    private fun abortOta() {
        // The abort request is sent before resetOtaState disposes the subscriptions.
        Log.i(logTag, "abortOTA")
        setState(OTAUpgradeState.ABORTED)
        otaServiceWrapper?.send(
            OtaPackets.buildAbortPacket()
        )
        resetOtaState()
    }

    /*##################################################################
    ###################### STARTING OTA PACKETS #######################
    ##################################################################*/

    private fun handleSetEndpointResponse(packet: OtaPacket) {
        // The handshake moves one step per matching reply: 0x822E in SET_ENDPOINT, 0xC001 in
        // REGISTER_NOTIFICATIONS and 0x8640 in STARTED; any other id leaves the state unchanged,
        // so the next reply is checked against the same id.
        if (packet.commandId == 0x822E) {
            sendRegisterNotifications()
        }
    }

    private fun handleRegisterResponse(packet: OtaPacket) {
        if (packet.commandId == 0xC001) {
            sendStartPacket()
        }
    }

    // Starting OTA step. Ask for resume point
    private fun handleStartedPacket(packet: OtaPacket) {
        if (packet.commandId == 0x8640) {
            // The state changes before the file packet is sent, so the reply carrying the resume
            // point is routed to handleResumePointResponse.
            setState(OTAUpgradeState.UPGRADE_SYNC)
            val firmwareFile = firmwareDownloader?.firmwareFile
            if (firmwareFile != null) {
                otaServiceWrapper?.send(
                    OtaPackets.buildFilePacket(
                        firmwareFile
                    )
                )
            }
        }
    }

    /*##################################################################
     ##################### GOT RESUME POINT PACKET #####################
     ##################################################################*/
    private fun handleResumePointResponse(packet: OtaPacket) {
        if (packet.commandId == 0x4003) {
            if (packet.operation == 0x14) {
                val resumePoints = ResumePoint.values()
                // The payload's leading byte is used as an index into the declared ResumePoint
                // constants, so a byte of 1 picks the second constant; the byte must be below the
                // number of constants or the lookup throws.
                resumePoint = resumePoints[OtaPackets.readLeadingByte(packet.payload)]
                Log.i(logTag, "RESUME POINT is " + resumePoint.name)
                setState(OTAUpgradeState.UPGRADE_START)
                otaServiceWrapper?.send(
                    OtaPackets.buildUpgradeStartPacket()
                )
            }
        }
    }

    private fun handleUpgradeStartResponse(packet: OtaPacket) {
        if (packet.commandId == 0x4003) {
            // Operation 2 starts the branch chosen by resumePoint: sending data from the start,
            // re-validating, committing, or, for PRE_REBOOT, just marking the transfer complete
            // without sending anything.
            if (packet.operation == 2) {
                var newState: OTAUpgradeState? = null
                Log.i(logTag, "handleUpgradeStartResponse: " + resumePoint.name)
                when (resumePoint) {
                    ResumePoint.START -> {
                        setState(OTAUpgradeState.UPGRADE_START_DATA)
                        otaServiceWrapper?.send(
                            OtaPackets.buildStartDataPacket()
                        )
                    }

                    ResumePoint.PRE_VALIDATE -> {
                        setState(OTAUpgradeState.VALIDATING)
                        otaServiceWrapper?.send(
                            OtaPackets.buildValidationPacket()
                        )
                    }

                    ResumePoint.PRE_REBOOT -> {
                        // Kept in newState and applied after the when, because this branch sends
                        // no request.
                        newState = OTAUpgradeState.TRANSFER_COMPLETE
                    }

                    ResumePoint.POST_REBOOT -> {
                        setState(OTAUpgradeState.COMMITTING)
                        otaServiceWrapper?.send(
                            OtaPackets.buildPostRebootCommitPacket()
                        )
                    }

                    ResumePoint.POST_COMMIT -> {
                        setState(OTAUpgradeState.COMMITTING)
                        otaServiceWrapper?.send(
                            OtaPackets.buildCommitPacket()
                        )
                    }
                }

                if (newState != null) {
                    setState(newState)
                }

            }
        }
    }

    private fun handleUploadStartResponse(packet: OtaPacket) {
        if (packet.commandId == 0x4003) {
            // Operation 3 carries the first data request, so the state moves to UPGRADING before
            // the first chunk is sent.
            if (packet.operation == 3) {
                setState(OTAUpgradeState.UPGRADING)
                sendDataChunk(otaUpgradeFileManager, packet, otaServiceWrapper)
            }
        }
    }

    private fun handleValidatingPacket(packet: OtaPacket) {
        if (packet.commandId == 0x4003) {
            when (packet.operation) {
                // Operation 11 ends validation; operation 23 resends the validation request after
                // the delay read from the payload, which postDelayed takes as milliseconds.
                11 -> setState(OTAUpgradeState.TRANSFER_COMPLETE)
                23 -> {
                    handler.postDelayed({
                        otaServiceWrapper?.send(
                            OtaPackets.buildValidationPacket()
                        )
                    }, OtaPackets.readLeadingLong(packet.payload))
                }
            }
        }
    }

    /*##################################################################
     ##################### DATA TRANSFER PACKETS ########################
     ##################################################################*/

    private fun handleDataTransferResponse(packet: OtaPacket) {
        // Only 0x8642 replies or operation 3 requests are acted on; once the last packet has gone,
        // either one finishes the transfer instead of sending more.
        if ((packet.commandId == 0x8642) || packet.operation ==3) {
            if (otaUpgradeFileManager.lastPacketSent) {
                finishDataTransfer()
            } else {
                if (packet.operation == 0x3) {
                    // Operation 3 is a fresh data request that sets its own skip and length from
                    // the payload.
                    sendDataChunk(otaUpgradeFileManager, packet, otaServiceWrapper)
                } else if (packet.commandId == 0x8642) {
                    // Without RWCP, each 0x8642 sends the next packet while bytes remain pending,
                    // so the file goes out one packet per reply.
                    if (!useRwcp) {
                        if (otaUpgradeFileManager.pendingBytes > 0) {
                            otaServiceWrapper?.send(otaUpgradeFileManager.nextPacket())
                        }
                    }
                } else {
                    if (!useRwcp) {
                        dataTransferTimer.start()
                    }
                }
            }
        }
    }

    private fun finishDataTransfer() {
        // Cancelled first so a running timer cannot restart the upgrade after validation has
        // begun.
        dataTransferTimer.cancel()
        setState(OTAUpgradeState.VALIDATING)
        otaServiceWrapper?.send(
            OtaPackets.buildValidationPacket()
        )
    }

    private fun sendDataChunk(fileManager: UpdateFileManager, packet: OtaPacket, service: OtaServiceWrapper?) {
        // The payload gives the byte count to skip and the byte count to send; pendingBytes is set
        // to the latter before advanceBuffer skips and clamps it.
        val bytesRead = OtaPackets.readLength(packet.payload)
        val bytesToSend = OtaPackets.readHeaderInt(packet.payload)
        fileManager.pendingBytes = OtaPackets.readHeaderInt(packet.payload)
        advanceBuffer(fileManager, bytesRead)
        // Only logged; the send loop below uses pendingBytes.
        val remainingLength: Int = fileManager.sourceFileBytes.size - fileManager.offset
        Log.i(
            logTag,
            "receiveDataBytesREQ: bytesToSend = " + bytesToSend + ", remainingLength = " + remainingLength
        )
        if (useRwcp) {
            // Sends packets until nextPacket has brought pendingBytes down to zero or below;
            // without RWCP only one packet goes out here and the rest follow each 0x8642 reply.
            while (fileManager.pendingBytes > 0) {
                dataTransferHandler?.sendPacket(fileManager.nextPacket())
            }
        } else {
            service?.send(fileManager.nextPacket())
        }
    }

    private fun advanceBuffer(fileManager: UpdateFileManager, bytesRead: Int) {
        skipBytes(fileManager, bytesRead)
        adjustBufferPosition(fileManager)
    }

    private fun skipBytes(fileManager: UpdateFileManager, bytesRead: Int) {
        // The offset moves only when the new offset stays strictly inside the file; with size 1000
        // and offset 900, skipping 100 would reach 1000, so the offset stays at 900.
        if (bytesRead > 0 && fileManager.offset + bytesRead < fileManager.sourceFileBytes.size) {
            fileManager.offset = fileManager.offset + bytesRead
        }
    }

    private fun adjustBufferPosition(fileManager: UpdateFileManager) {
        val remainingLength: Int = fileManager.sourceFileBytes.size - fileManager.offset
        var bytesStillNeeded = remainingLength
        // Clamps pendingBytes to the bytes left after the offset: with size 1000 and offset 400, a
        // request for 200 stays 200, one for 800 becomes 600, and zero or less becomes 0.
        if (fileManager.pendingBytes < remainingLength) {
            if (fileManager.pendingBytes > 0) {
                return
            }
            bytesStillNeeded = 0
        }
        fileManager.pendingBytes = bytesStillNeeded
    }


    private fun handleErrorPacket(packet: OtaPacket): Boolean {
        // A 0x4003 reply with operation 17 counts as an error; the wrapped echo is sent and true
        // tells handleOtaPacket to abort.
        if (packet.commandId == 0x4003
            && packet.operation == 17
        ) {
            otaServiceWrapper?.send(
                OtaPackets.buildOtaWrapped(
                    packet
                )
            )
            return true
        }
        return false
    }

    /*##################################################################
    ##################### FINISHING/VALIDATE PACKETS ###################
    ##################################################################*/
    private fun handleCommittingPacket(packet: OtaPacket) {
        if (packet.commandId == 0x4003) {
            // Operation 15 asks for the next commit request, and operation 18 ends the upgrade.
            when (packet.operation) {
                15 -> {
                    otaServiceWrapper?.send(
                        OtaPackets.buildCommitPacket()
                    )
                }
                18 -> {
                    completeOta()
                }
            }
        }
    }

    private fun completeOta() {
        Log.i(logTag, "OTA Completed")
        // COMPLETED is published before resetOtaState publishes NOT_STARTED.
        setState(OTAUpgradeState.COMPLETED)
        resetOtaState()
    }

    private fun setState(newState: OTAUpgradeState) {
        // The field is updated before the emission, so a subscriber that reacts at once sees the
        // new state in handleOtaPacket.
        state = newState
        stateSubject.onNext(newState)
    }

    /**
     * Declared inner so its callbacks can reach the file manager, the service wrapper,
     * progressSubject and finishDataTransfer.
     */
    inner class DataTransferHandler : RwcpClient.Listener {
        private var rwcpHandler: RwcpClient = RwcpClient(this)
        val progressQueue: LinkedList<Float> = LinkedList()

        fun resetTransfer() {
            rwcpHandler.reset()
        }

        fun receiveData(receivedDataPacket: ByteArray) {
            rwcpHandler.receive(receivedDataPacket)
        }

        fun sendPacket(nextDataPacket: OtaPacket) {
            rwcpHandler.send(OtaPacket.encode(nextDataPacket))
        }

        /**
         * A reset after the last packet has been sent moves on to validation; otherwise the queued
         * progress is just dropped.
         */
        override fun onTransferReset() {
            progressQueue.clear()
            if (otaUpgradeFileManager.lastPacketSent) {
                finishDataTransfer()
            }
        }

        override fun onSendData(bytes: ByteArray?): Boolean {
            // Null bytes are skipped, and true is returned in every case.
            bytes?.let { data ->
                otaServiceWrapper?.sendData(data)
            }
            return true
        }

        override fun onTransferFailed() {
            Log.w(logTag,"TODO: onTransferFailed!") //TODO: Implement the logic
        }

        override fun onProgress(count: Int) {
            // Polls up to count queued values and publishes the last one; with the queue [0.1,
            // 0.2, 0.3] and a count of 2, it publishes 0.2 and keeps 0.3, while an empty queue
            // publishes 0.
            if (count > 0) {
                var i = count
                var currentProgress = 0f
                while (i > 0 && progressQueue.isNotEmpty()) {
                    currentProgress = progressQueue.poll()
                    i--
                }
                progressSubject.onNext(currentProgress)
            }
        }

    }

    private fun createTransferHandler() {
        dataTransferHandler = DataTransferHandler()
    }

    private fun createTimer() {
        // Started only on the non-RWCP path; when it finishes during UPGRADING, it sends 0x641,
        // rewinds the file manager and restarts the handshake, until retryCount reaches 3.
        dataTransferTimer =
            object : PeriodicCountDownTimer(10000L) {
                override fun onFinish() {
                    if (retryCount == 3) {
                        return
                    }
                    Log.i(logTag, "OTA response not received: restarting...")
                    if (state == OTAUpgradeState.UPGRADING) {
                        otaServiceWrapper?.send(
                            OtaPacket(
                                0x641,
                                ByteArray(0),
                                0
                            )
                        )
                        otaUpgradeFileManager.reset()
                        startUpgrade()
                        retryCount++
                    }
                }
            }
    }

}
