/*
 * Provides the shared RFCOMM connection lifecycle that concrete OTA connections build on.
 * connectToDevice subscribes to the source's state stream on the main thread, then asks the source
 * to connect, and sends each state to onConnected, onDisconnected or onError. The first connect
 * starts the subclass's update flow, and later ones report that the connection was restored.
 * Progress and update states reach observers only after initSubjects has run. release removes
 * handler callbacks, subscriptions and subjects.
 */
package com.bramevel.bleprotocol.ota.rfcomm

import android.os.Handler
import androidx.annotation.CallSuper
import com.bramevel.bleprotocol.ota.IOTAService.UpdateState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import timber.log.Timber

/**
 * Shared infrastructure for RFCOMM-based OTA update connections.
 */
abstract class AbstractOtaRfcommConnection : OtaRfcommConnection {

    protected val handler = Handler()
    private val disposables = CompositeDisposable()

    /**
     * The underlying RFCOMM transport
     */
    protected abstract val rfcommSource: RfcommConnectionSource

    /** Starts the transport-specific update flow after RFCOMM connects */
    protected abstract fun startConnection(binFile: File?)

    protected var updateStateSubject: BehaviorSubject<UpdateState>? = null
    protected var progressSubject: BehaviorSubject<Double>? = null

    /**
     * Cleared once the first connection has started the flow; while true, repeated connects and
     * all disconnects emit nothing.
     */
    protected var isInitialConnection: Boolean = true
    /**
     * Starts true, so once reporting is on, the first disconnect only sets it to false and the
     * second emits DISCONNECTED; after that the two alternate.
     */
    protected var isDisconnectReported: Boolean = true

    private var _isConnected: Boolean = false

    /**
     * isConnected and hasConnected both read the same backing flag.
     */
    val isConnected: Boolean
        get() = _isConnected

    protected val hasConnected: Boolean
        get() = _isConnected

    fun getProgressUpdates(): Observable<Double>? {
        return progressSubject?.hide()
    }

    fun getUpdateStates(): Observable<UpdateState>? {
        return updateStateSubject?.hide()
    }

    /**
     * Each subject is created only if absent, so calling this again keeps existing subscribers;
     * the getters return null until it has run.
     */
    protected fun initSubjects() {
        if (progressSubject == null) {
            progressSubject = BehaviorSubject.create()
        }
        if (updateStateSubject == null) {
            updateStateSubject = BehaviorSubject.create()
        }
    }

    protected abstract fun attachSource(rfcommSource: RfcommConnectionSource);

    protected fun connectToDevice(deviceId: String, binFile: File?) {
        rfcommSource
            .observeConnectionState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state: OtaRfcommConnection.ConnectionState ->
                handleConnectionState(binFile, state)
            }?.let { disposables.add(it) }
        // Subscribing before connecting means no state emitted by connect is missed; each call
        // adds another subscription, so repeated calls deliver each state once per call.
        rfcommSource.connect(deviceId)
    }

    private fun handleConnectionState(binFile: File?, state: OtaRfcommConnection.ConnectionState) {
        when (state) {
            OtaRfcommConnection.ConnectionState.CONNECTING -> Timber.d("Connecting RFCOMM...")
            OtaRfcommConnection.ConnectionState.CONNECTED -> onConnected(binFile)
            OtaRfcommConnection.ConnectionState.DISCONNECTED -> onDisconnected()
            OtaRfcommConnection.ConnectionState.ERROR -> onError()
        }
    }

    override fun onConnected(binFile: File?) {
        // Example: the first CONNECTED sets the flag and starts the flow; a second CONNECTED with
        // the flag still set emits CONNECTION_RESTORED, but only when isInitialConnection is
        // false.
        if (!_isConnected) {
            _isConnected = true
            isInitialConnection = false
            startConnection(binFile)
        } else if (!isInitialConnection) {
            updateStateSubject?.onNext(UpdateState.CONNECTION_RESTORED)
        }
    }

    override fun onDisconnected() {
        if (!isInitialConnection) {
            isDisconnectReported = if (!isDisconnectReported) {
                updateStateSubject?.onNext(UpdateState.DISCONNECTED)
                true
            } else {
                false
            }
        }
    }

    override fun onError() {
        Timber.d("RFCOMM connection error")
        // Errors always emit DISCONNECTED, whatever isInitialConnection or the alternating
        // disconnect flag hold.
        updateStateSubject?.onNext(UpdateState.DISCONNECTED)
    }

    @CallSuper
    protected open fun release() {
        // Drops every pending handler callback first, then the subscriptions, so no state reaches
        // the subjects after they complete.
        handler.removeCallbacksAndMessages(null)
        clearDisposables()
        completeSubjects()
    }

    private fun clearDisposables() {
        disposables.clear()
    }

    private fun completeSubjects() {
        progressSubject?.onComplete()
        updateStateSubject?.onComplete()
        // Nulling them after completion lets a later initSubjects create fresh subjects for a new
        // session.
        progressSubject = null
        updateStateSubject = null
    }

    /**
     * Lets subclasses clear the flag so that a later CONNECTED starts the update flow again.
     */
    protected fun setConnected(connected: Boolean) {
        _isConnected = connected
    }
}
