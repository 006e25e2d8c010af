/*
 * Written for the app core (not a first-commit file): waits here with BleConnectionController,
 * which it builds on. Gives the workers and the solar tile the connected headset's historic solar
 * data, and the solar charging screen its live solar readings.
 */
package device

import android.content.Context
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.AggregatedHistoricSolarData
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.SolarData
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import connection.BleConnectionController
import io.reactivex.Observable

class DeviceConnectionManager(context: Context) {

    private val deviceHelper = BleConnectionController(context)

    private fun gattWrapper() = deviceHelper.getService()?.getGattWrapper()

    /**
     * True while a headset is connected and its GATT services are open.
     */
    fun isReady(): Boolean = gattWrapper() != null

    /**
     * Turns on the historic solar data characteristic and asks the headset to send its data.
     */
    fun prepare() {
        gattWrapper()?.enableHistoricSolarDataOn()
        gattWrapper()?.startHistoricSolarDataReading()
    }

    fun observeSolarData(): Observable<AggregatedHistoricSolarData>? = gattWrapper()?.observeHistoricSolarData()

    fun release() {
        gattWrapper()?.disableHistoricSolarData()
    }

    /** The solar feature bit, the one the home screen's solar tile is shown for. */
    fun isSolarChargingSupported(): Boolean = deviceHelper.isFeatureSupported(549755813888L)

    /** Turns on the historic solar data characteristic (the tile then asks with requestHistoricData). */
    fun startSolarUpdates() {
        gattWrapper()?.enableHistoricSolarDataOn()
    }

    fun requestHistoricData() {
        gattWrapper()?.startHistoricSolarDataReading()
    }

    /** Turns on the live solar data notifications and reads the current value. */
    fun startSolarDataUpdates() {
        gattWrapper()?.enableSolarDataOn()
        gattWrapper()?.resetSolarData()
    }

    /** Live solar readings: notified changes and read values. */
    fun observeSolarDataUpdates(): Observable<SolarData> =
        gattWrapper()?.let { Observable.merge(it.observeSolarData(), it.observeSolarDataState()) } ?: Observable.empty()

    fun stopSolarDataUpdates() {
        gattWrapper()?.disableSolarData()
    }

    fun observeServiceConnection(): Observable<Boolean> = deviceHelper.observeServiceStatus()

    fun observeConnectionState(): Observable<BLEDevice.ConnectionState>? = deviceHelper.observeConnectionState()
}
