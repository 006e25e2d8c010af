/*
 * Turns the hardware revision characteristic's bytes into a UTF-8 string, passing the decoded text
 * to Timber.k first.
 */
package deviceinfo

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic
import kotlin.text.Charsets.UTF_8
import timber.log.Timber

class HardwareRevisionCharacteristic(gattHandler: GattHandler) :
    SampledCharacteristic<String>(BLECharacteristic.HARDWARE_REVISION, gattHandler) {

    /**
     * The decode for Timber.k runs even on empty data, and the text is decoded a second time for
     * the return value.
     */
    override fun parseValue(data: ByteArray): String {
        Timber.i("HW version: ${data.toString(UTF_8)}")
        return if (data.isNotEmpty()) data.toString(UTF_8)
        else ""
    }
}
