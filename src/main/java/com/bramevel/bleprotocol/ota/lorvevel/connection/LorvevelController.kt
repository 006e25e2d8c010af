/*
 * Drives the Lorvevel SDK for the app. It opens and closes an SPP connection, turns the SDK's
 * numeric connection statuses into ConnectionState values on deviceConnectionState, and moves
 * custom EQ data both ways. Reads go from requestAllEqSettings through eqListener, processEqStatus
 * and handleCustomEq to an LorvevelEQData on eqDataSubject. Writes go from setCustomEq into
 * eqWriteSubject, through the chain built in connect, to writeCustomEq, with the result reported
 * to eqSaveListener. The disconnecting flag is set by disconnect and read when the disconnected
 * status arrives.
 */
package com.bramevel.bleprotocol.ota.lorvevel.connection

import android.content.Context
import com.lorvevel.sdk.LorvevelSDK
import com.lorvevel.sdk.Connector
import com.lorvevel.sdk.api.control.LorvevelDeviceListener
import com.lorvevel.sdk.api.control.PEQControl
import com.lorvevel.sdk.api.device.LorvevelDevice
import com.lorvevel.sdk.api.message.LorvevelBaseMsg
import com.lorvevel.sdk.api.message.LorvevelEQSettings
import com.lorvevel.sdk.api.message.LorvevelEQStatusMsg
import com.lorvevel.sdk.api.utils.LorvevelStatusCode
import com.lorvevel.sdk.api.utils.ConnectionProtocol
import com.lorvevel.sdk.api.utils.ConnectionUUID
import com.bramevel.bleprotocol.ota.rfcomm.OtaRfcommConnection
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import timber.log.Timber

object LorvevelController {
    //*****************************************************************************
    // Internal state
    //*****************************************************************************
    private var sdkInitialized: Boolean = false
    /**
     * Set only by disconnect and cleared once the next 1022 status is handled, so
     * handleDisconnection can tell a requested disconnect from a dropped link.
     */
    private var disconnecting: Boolean = false
    private var connectDisposable: Disposable? = null
    /**
     * Every mapped status is pushed here, and LorvevelOtaConnection exposes it through hide().
     */
    val deviceConnectionState: BehaviorSubject<OtaRfcommConnection.ConnectionState> =
        BehaviorSubject.create<OtaRfcommConnection.ConnectionState>()
    /**
     * A PublishSubject keeps no earlier items. A subscriber to getEqDataStream must subscribe
     * before requestAllEqSettings, or it misses that answer.
     */
    private val eqDataSubject: PublishSubject<LorvevelEQData> = PublishSubject.create<LorvevelEQData>()
    /**
     * Its only consumer is the chain built in connect, and a PublishSubject buffers nothing. Data
     * given to setCustomEq before connect or after disconnect is never written.
     */
    private val eqWriteSubject: PublishSubject<LorvevelEQData> = PublishSubject.create()


    //*****************************************************************************
    // Listeners
    //*****************************************************************************

    private val connectionListener = object : Connector.ConnectionListener {
        // Any status other than the four handled codes is only logged and leaves
        // deviceConnectionState unchanged.
        override fun onStatusChanged(newStatus: Int) {
            Timber.d("Connection state: $newStatus")
            when (newStatus) {
                // connected
                1012 ->
                    deviceConnectionState.onNext(OtaRfcommConnection.ConnectionState.CONNECTED)
                // disconnected
                1022 -> handleDisconnection()
                // connection failures
                1031, 1032 -> {
                    Timber.d("Looks like connection error: $newStatus, what now?")
                    deviceConnectionState.onNext(OtaRfcommConnection.ConnectionState.ERROR)
                }

            }
        }

        // DISCONNECTED is always emitted, but the connector call with this listener runs only
        // after disconnect asked for it. The flag is then reset, so a later unrequested drop skips
        // that call.
        private fun handleDisconnection() {
            Timber.d("handleDisconnection")
            deviceConnectionState.onNext(OtaRfcommConnection.ConnectionState.DISCONNECTED)
            if (disconnecting) {
                Timber.i("unregisterConnectionListener")
                getDeviceConnector()?.unregisterConnectionListener(this)
                disconnecting = false
            }
        }

        override fun onMessage(msg: LorvevelBaseMsg?) {
        }
    }

    /**
     * Answers requestAllEqSettings and passes isCustom true, so a successful read ends as an
     * LorvevelEQData on eqDataSubject. A null code is ignored silently and any other failure is only
     * logged.
     */
    private val eqListener = object : LorvevelDeviceListener {
        override fun onChanged(code: LorvevelStatusCode?, msg: LorvevelBaseMsg?) {
            code?.let {
                if (it == LorvevelStatusCode.STATUS_SUCCESS) {
                    Timber.d("eqListener LorvevelDeviceListener onChanged $code $msg")
                    processEqStatus(msg, true)
                } else {
                    Timber.d("status code $code msg ${msg?.msgID}")
                }
            }
        }

        override fun onRead(code: LorvevelStatusCode?, msg: LorvevelBaseMsg?) {
            code?.let {
                if (it == LorvevelStatusCode.STATUS_SUCCESS) {
                    Timber.d("eqListener LorvevelDeviceListener onRead $code ${msg?.msgID}")
                    processEqStatus(msg, true)
                } else {
                    Timber.d("status code $code msg ${msg?.msgID}")
                }
            }
        }
    }

    /**
     * Answers writeCustomEq and passes isCustom false, so a successful write is only logged and
     * nothing is emitted on eqDataSubject.
     */
    private val eqSaveListener = object : LorvevelDeviceListener {
        override fun onChanged(code: LorvevelStatusCode?, msg: LorvevelBaseMsg?) {
            code?.let {
                if (it == LorvevelStatusCode.STATUS_SUCCESS) {
                    Timber.d("eqSaveListener LorvevelDeviceListener onChanged $code $msg")
                    processEqStatus(msg, false)
                } else {
                    Timber.d("status code $code msg ${msg?.msgID}")
                }
            }
        }

        override fun onRead(code: LorvevelStatusCode?, msg: LorvevelBaseMsg?) {
            code?.let {
                if (it == LorvevelStatusCode.STATUS_SUCCESS) {
                    Timber.d("eqSaveListener LorvevelDeviceListener onRead $code ${msg?.msgID}")
                    processEqStatus(msg, false)
                } else {
                    Timber.d("status code $code msg ${msg?.msgID}")
                }
            }
        }
    }

    //*****************************************************************************
    // Private SDK commands
    //*****************************************************************************

    private fun getDeviceConnector(): Connector? {
        return LorvevelSDK.getInstance().lorvevelConnector
    }

    private fun getPeqControl(): PEQControl? {
        return LorvevelSDK.getInstance().peqControl
    }

    /**
     * A null msg, or one that is not an LorvevelEQStatusMsg, makes the cast throw, and the catch
     * logs it. A null msgContent returns early. In every one of these cases nothing is emitted, so
     * a waiting subscriber gets no value.
     */
    private fun processEqStatus(msg: LorvevelBaseMsg?, isCustom: Boolean) {
        try {
            val eqSettings = (msg as LorvevelEQStatusMsg).msgContent ?: return
            logEqSettings(eqSettings)
            if (isCustom) {
                handleCustomEq(eqSettings)
            }
        } catch (e: Exception) {
            Timber.d("SWR ${e.message}")
        }
    }

    private fun logEqSettings(eqSettings: List<LorvevelEQSettings>) {
        eqSettings.forEach { setting ->
            Timber.d("EQSettings ${setting.status} ${setting.categoryId}")
            // 101 is the custom EQ category
            if (setting.categoryId == 101) {
                setting.eqPayload?.apply {
                    Timber.d(
                        "eqPayload.bandCount $bandCount\n" +
                                "eqPayload.calibration $calibration\n" +
                                "eqPayload.index $index\n" +
                                "eqPayload.leftGain $leftGain\n" +
                                "eqPayload.rightGain $rightGain\n" +
                                "eqPayload.sampleRate $sampleRate"
                    )
                    Timber.d("eqPayload.allSampleRates ${allSampleRates.joinToString(",")}")
                    iirParams.forEach { param ->
                        Timber.v(
                            "idparam.bandType ${param.bandType}\n" +
                                    " idparam.frequency ${param.frequency}\n" +
                                    "idparam.gainValue ${param.gainValue}\n" +
                                    " idparam.qValue ${param.qValue}\n"
                        )
                    }
                }
            }
        }
    }

    /**
     * Only the first category 101 entry is used. Each band's dB gain becomes a percent and is
     * stored by exact frequency, so 3.0 dB at 1000 Hz gives mid 75 and a 300 Hz band is dropped.
     * Without such an entry an all-zero LorvevelEQData is still emitted.
     */
    private fun handleCustomEq(eqSettings: List<LorvevelEQSettings>) {
        Timber.d("handleCustomEQ")
        val customEq = eqSettings.find { it.categoryId == 101 }
        if (customEq != null) {
            Timber.d("Custom EQ was found")
            val eqData = LorvevelEQData()
            customEq.eqPayload?.iirParams?.forEach { param ->
                val percentGain = LorvevelEQData.dbToPercent(param.gainValue)
                eqData.setBandGain(param.frequency.toInt(), percentGain)
            }
            eqDataSubject.onNext(eqData)
        } else {
            eqDataSubject.onNext(LorvevelEQData())
        }
    }

    /**
     * Called only from the chain in connect, always with the default saveOrNot of true.
     */
    private fun writeCustomEq(eqData: LorvevelEQData, saveOrNot: Boolean = true) {
        Timber.d("writeCustomEQ: $eqData saveOrNot: $saveOrNot")
        getPeqControl()?.setEQSetting(
            101,
            eqData.toLorvevelPayload(),
            saveOrNot,
            eqSaveListener
        )
    }
    //*****************************************************************************
    // Exposed SDK commands
    //*****************************************************************************

    fun connect(deviceId: String) {
        Timber.d("Connect to $deviceId")
        val lorvevelDevice = LorvevelDevice().apply {
            apiStrategy = OtaStrategy()
            targetAddr = deviceId
            preferredProtocol = ConnectionProtocol.PROTOCOL_SPP
        }

        // With no connector, ERROR is emitted and no write chain is built.
        getDeviceConnector()?.apply {
            registerConnectionListener(connectionListener)
            connectWithUuid(lorvevelDevice, ConnectionUUID(SERVICE_UUID))
            // Builds the write chain on eqWriteSubject with a 1500 ms setting, calling
            // writeCustomEq for each item it passes on. Its Disposable is kept so that disconnect
            // can end it.
            connectDisposable?.dispose()
            connectDisposable = eqWriteSubject.subscribeOn(Schedulers.io())
                .throttleLast(1500L, TimeUnit.MILLISECONDS)
                .subscribe { eqData ->
                    writeCustomEq(eqData)
                }
        } ?: run {
            Timber.d("ERROR: Lorvevel device connector is null")
            deviceConnectionState.onNext(OtaRfcommConnection.ConnectionState.ERROR)
        }
    }

    fun disconnect() {
        Timber.d("disconnect")
        // The flag is set before the connector call, so a disconnected status arriving afterwards
        // finds it set. Disposing the chain stops any further writeCustomEq calls.
        disconnecting = true
        connectDisposable?.dispose()
        getDeviceConnector()?.disconnect()
    }

    /**
     * The result comes out on getEqDataStream. Without a PEQControl nothing is requested and
     * nothing is emitted.
     */
    fun requestAllEqSettings() {
        getPeqControl()?.getAllEQSettings(eqListener)
    }

    /**
     * Returns the subject itself, not a hidden view, so callers can also push into it.
     */
    fun getEqDataStream(): PublishSubject<LorvevelEQData> = eqDataSubject

    /**
     * The sdkInitialized guard means only the first call initialises. Every LorvevelOtaConnection
     * calls this on construction.
     */
    fun initSdk(context: Context) {
        if (!sdkInitialized) {
            LorvevelSDK.getInstance().init(context)
            sdkInitialized = true
        }
    }

    /**
     * Only queues the data; the write happens later through the chain. Only an LorvevelEQData built
     * with a CustomEQType sends any band.
     */
    fun setCustomEq(eqData: LorvevelEQData) {
        Timber.d("setCustomEQ $eqData")
        eqWriteSubject.onNext(eqData)
    }
}
