/*
 * Decodes the manufacturer name characteristic as a UTF-8 string for the sampled-characteristic
 * base.
 */
package deviceinfo

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic
import kotlin.text.Charsets.UTF_8

class ManufacturerNameCharacteristic(gattHandler: GattHandler) :
    SampledCharacteristic<String>(BLECharacteristic.MANUFACTURER_NAME, gattHandler) {

    /**
     * Empty data gives ""; invalid UTF-8 bytes become replacement characters instead of causing a
     * failure.
     */
    override fun parseValue(data: ByteArray): String = if (data.isNotEmpty()) data.toString(UTF_8)
    else ""
}
