/*
 * Written for the app core (not a first-commit file): waits here with BleConnectionController,
 * which it builds on. Gives the workers the connected headset's historic solar data.
 */
package device

import android.content.Context
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.AggregatedHistoricSolarData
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
}
