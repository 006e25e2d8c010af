/*
 * Left earbud battery characteristic, bound to LEFT_EARBUD_BATTERY_LEVEL, that turns a raw payload
 * into an Int level.
 */
package battery

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

internal class LeftEarbudBatteryCharacteristic(gattHandler: GattHandler) :
    SampledCharacteristic<Int>(
        BLECharacteristic.LEFT_EARBUD_BATTERY_LEVEL,
        gattHandler,
        false
    ) {

    /**
     * Only the first byte counts, read as a signed Byte: [0x50, 0x01] gives 80, [0xC8] gives -56,
     * and an empty payload gives 0.
     */
    override fun parseValue(data: ByteArray): Int {
        return if (data.isNotEmpty()) data[0].toInt() else 0
    }
}
