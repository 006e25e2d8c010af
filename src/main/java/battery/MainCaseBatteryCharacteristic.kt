/*
 * Main case battery characteristic, bound to MAIN_CASE_BATTERY_LEVEL, that turns a raw payload
 * into an Int level.
 */
package battery

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

internal class MainCaseBatteryCharacteristic(gattHandler: GattHandler) :
    SampledCharacteristic<Int>(
        BLECharacteristic.MAIN_CASE_BATTERY_LEVEL,
        gattHandler,
        false
    ) {

    /**
     * Byte 0 is taken as a signed value and the rest ignored: [0x64] gives 100, [0xFF] gives -1,
     * and an empty payload gives 0.
     */
    override fun parseValue(data: ByteArray): Int {
        return if (data.isNotEmpty()) data[0].toInt() else 0
    }
}
