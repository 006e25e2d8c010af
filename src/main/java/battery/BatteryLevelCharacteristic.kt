/*
 * General battery level characteristic bound to BATTERY_LEVEL; it parses payloads the same way as
 * the per-part characteristics and also overrides encodeValue.
 */
package battery

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

internal class BatteryLevelCharacteristic(gattHandler: GattHandler) : SampledCharacteristic<Int>(
    BLECharacteristic.BATTERY_LEVEL,
    gattHandler,
    false
) {

    /**
     * Takes byte 0 as a signed value: [0x2A] gives 42, [0x81] gives -127, and an empty payload
     * gives 0.
     */
    override fun parseValue(data: ByteArray): Int {
        return if (data.isNotEmpty()) data[0].toInt() else 0
    }

    override fun encodeValue(value: Int): ByteArray {
        return byteArrayOf()
    }
}
