/*
 * Decodes the serial number characteristic as a UTF-8 string for the sampled-characteristic base.
 */
package deviceinfo

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic
import kotlin.text.Charsets.UTF_8

class SerialNumberCharacteristic(gattHandler: GattHandler) :
    SampledCharacteristic<String>(BLECharacteristic.SERIAL_NUMBER, gattHandler) {

    /**
     * Empty input gives ""; the bytes are decoded whole, so any trailing padding bytes stay in the
     * string.
     */
    override fun parseValue(data: ByteArray): String =
        if (data.isNotEmpty()) data.toString(UTF_8) else ""
}
