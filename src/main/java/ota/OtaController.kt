/*
 * The bridge OTAController starts firmware transfers through: a GAIA upgrade over the GAIA client
 * service (GaiaOtaManager) or a vendor-SDK upgrade over RFCOMM (LorvevelOtaUpgrader). Each manager
 * is made on its first run and kept; the state and progress streams are those of the current run,
 * so they are read after the start.
 */
package ota

import android.content.Context
import com.bramevel.bleprotocol.ota.IOTAService
import com.bramevel.bleprotocol.ota.gaia.GaiaDeviceData
import com.bramevel.bleprotocol.ota.gaia.GaiaOtaManager
import com.bramevel.bleprotocol.ota.lorvevel.LorvevelDeviceType
import com.bramevel.bleprotocol.ota.lorvevel.LorvevelOtaUpgrader
import io.reactivex.Observable
import java.io.File

class OtaController {
    private var gaiaManager: GaiaOtaManager? = null
    private var lorvevelUpgrader: LorvevelOtaUpgrader? = null

    val gaiaState: Observable<IOTAService.UpdateState>?
        get() = gaiaManager?.updateStateObservable

    val gaiaProgress: Observable<Double>?
        get() = gaiaManager?.progressObservable

    val lorvevelState: Observable<IOTAService.UpdateState>?
        get() = lorvevelUpgrader?.getUpdateStates()

    val lorvevelProgress: Observable<Double>?
        get() = lorvevelUpgrader?.getProgressUpdates()

    fun startGaiaUpdate(context: Context, deviceId: String, file: File, deviceData: GaiaDeviceData) {
        val manager = gaiaManager ?: GaiaOtaManager(context.applicationContext).also { gaiaManager = it }
        manager.start(deviceId, file, deviceData)
    }

    fun startLorvevelUpdate(
        context: Context,
        deviceId: String,
        file: File,
        format: String?,
        deviceType: LorvevelDeviceType
    ) {
        val upgrader = lorvevelUpgrader ?: LorvevelOtaUpgrader(context.applicationContext).also { lorvevelUpgrader = it }
        upgrader.startOtaUpdate(deviceId, file, format, deviceType)
    }

    /** Aborts whichever transfer is running. */
    fun cancelUpdates() {
        gaiaManager?.takeIf { it.isUpgradeStarted }?.abort()
        lorvevelUpgrader?.takeIf { it.isConnected }?.abort()
    }
}
