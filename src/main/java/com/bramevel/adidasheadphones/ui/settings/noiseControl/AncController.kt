/*
 * Wraps a BleConnectionController so noise-control screens can read device capability flags,
 * observe ANC and transparency streams, and send ANC requests and settings. Every GATT access goes
 * through connectionManager.getService()?.getGattWrapper() at call time, so results follow whichever service
 * is current and become null when there is none. The capability checks feed toggleType, which
 * picks how the ANC toggle is shown. The observe, request and set methods pass straight through to
 * the wrapper.
 */
package com.bramevel.adidasheadphones.ui.settings.noiseControl

import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.anc.AncConfigData
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.uicomponents.anctoggle.ANCToggle
import connection.BleConnectionController
import io.reactivex.Observable

/**
 * Helper object for easily get different ANC state features.
 * It simplifies dependence on [BleConnectionController]
 */
class AncController(private val connectionManager: BleConnectionController) {

    /**
     * Re-read on each access rather than cached, so a service that appears or disappears later is
     * picked up; null when the service or its wrapper is absent.
     */
    private val ancConfigObservable: Observable<AncConfigData>?
        get() = connectionManager.getService()?.getGattWrapper()?.observeAncConfig()

    private val ancConfigUpdates: Observable<AncConfigData>?
        get() = connectionManager.getService()?.getGattWrapper()?.observeAncConfigState()

    val toggleType: ANCToggle.ToggleType
        get() = when {
            !isAncSupported() -> ANCToggle.ToggleType.NONE
            hasFullAnc() && hasTransparencyMode() -> ANCToggle.ToggleType.FULL
            hasTransparencyMode() -> ANCToggle.ToggleType.TRANSPARENCY
            else -> ANCToggle.ToggleType.NONE
        }

    fun isAncFeatureEnabled(): Boolean {
        return connectionManager.isFeatureSupported(281474976710656L)
    }

    /**
     * Returns true if full anc is supported
     */
    fun hasFullAnc(): Boolean {
        return connectionManager.isFeatureSupported(4294967296L)
    }

    fun isAncSupported(): Boolean {
        return connectionManager.isFeatureSupported(2147483648L)
    }

    /**
     * Returns true if the device has implementation of transparency
     */
    fun hasTransparencyMode(): Boolean {
        return connectionManager.isFeatureSupported(8589934592L)
    }

    fun combineAncConfig(): Observable<AncConfigData> {
        // Both sources are subscribed together and their items are interleaved in arrival order,
        // so subscribers see the current configuration and later changes on one stream.
        return Observable.merge(ancConfigUpdates ?: Observable.empty(), ancConfigObservable ?: Observable.empty())
    }

    fun getConnectionState(): Observable<BLEDevice.ConnectionState>? {
        return connectionManager.observeConnectionState()
    }

    /**
     * Returns observable for anc mode to process anc related changes, or null if no service is available
     */
    fun getAncModeObservable(): Observable<Int>? = connectionManager.getService()?.getGattWrapper()?.observeAncMode()

    fun getAncEnabledStream(): Observable<Boolean> = connectionManager.observeServiceStatus()

    /**
     * Returns transparency level stream or null if no service is available
     */
    fun getTransparencyLevelObservable(): Observable<Int>? = connectionManager.getService()?.getGattWrapper()?.observeTransparencyLevel

    /**
     * Like the other request and set calls, this returns null and sends nothing when no service is
     * connected.
     */
    fun requestAncConfig() = connectionManager.getService()?.getGattWrapper()?.requestAncConfig()

    fun requestAncMode() = connectionManager.getService()?.getGattWrapper()?.requestAncMode()

    fun requestAncLevel() = connectionManager.getService()?.getGattWrapper()?.requestAncLevel()

    fun requestTransparencyLevel() = connectionManager.getService()?.getGattWrapper()?.requestTransparencyLevel()

    fun requestAncState() = connectionManager.getService()?.getGattWrapper()?.requestAncState()

    fun setAncConfig(ancConfigData: AncConfigData) = connectionManager.getService()?.getGattWrapper()?.setAncConfig(ancConfigData)

    /**
     * Monitoring: the headset notifies each change of its ANC config, and the current one is read.
     */
    fun startMonitoring() = connectionManager.getService()?.getGattWrapper()?.run {
        enableAncConfigOn()
        requestAncConfig()
    }

    fun stopMonitoring() = connectionManager.getService()?.getGattWrapper()?.disableAncConfig()

    fun release() = stopMonitoring()

    fun setAncLevel(value: Int) = connectionManager.getService()?.getGattWrapper()?.setAncLevel(value)

    fun setTransparencyLevel(value: Int) = connectionManager.getService()?.getGattWrapper()?.setTransparencyLevel(value)
}
