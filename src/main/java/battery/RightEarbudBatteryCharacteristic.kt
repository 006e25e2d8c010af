/*
 * Right earbud battery characteristic, bound to RIGHT_EARBUD_BATTERY_LEVEL, that turns a raw
 * payload into an Int level.
 */
package battery

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

internal class RightEarbudBatteryCharacteristic(gattHandler: GattHandler) :
    SampledCharacteristic<Int>(
        BLECharacteristic.RIGHT_EARBUD_BATTERY_LEVEL,
        gattHandler,
        false
    ) {

    /**
     * Reads the first byte as signed: [0x90] gives -112, while [0x00] and an empty payload both
     * give 0, so the two cannot be told apart.
     */
    override fun parseValue(data: ByteArray): Int {
        return if (data.isNotEmpty()) data[0].toInt() else 0
    }
}
