/*
 * Decodes the model name characteristic as a UTF-8 string for the sampled-characteristic base.
 */
package deviceinfo

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic
import kotlin.text.Charsets.UTF_8

class ModelNameCharacteristic(gattHandler: GattHandler) :
    SampledCharacteristic<String>(BLECharacteristic.MODEL_NAME, gattHandler) {

    /**
     * A zero-length value maps to ""; any other bytes are decoded as UTF-8, with no trimming.
     */
    override fun parseValue(data: ByteArray): String =
        if (data.isNotEmpty()) data.toString(UTF_8) else ""
}
