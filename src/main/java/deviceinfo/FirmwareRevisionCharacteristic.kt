/*
 * Turns the firmware revision characteristic's bytes into a UTF-8 string, passing the decoded text
 * to Timber.k before returning it.
 */
package deviceinfo

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic
import kotlin.text.Charsets.UTF_8
import timber.log.Timber

class FirmwareRevisionCharacteristic(gattHandler: GattHandler) :
    SampledCharacteristic<String>(BLECharacteristic.FIRMWARE_REVISION, gattHandler) {

    /**
     * Empty data yields "". Otherwise the bytes are decoded as UTF-8, so 0x31 0x2E 0x30 gives
     * "1.0", and malformed sequences are replaced rather than throwing.
     */
    override fun parseValue(data: ByteArray): String {
        Timber.i("FW version: ${data.toString(UTF_8)}")
        return if (data.isNotEmpty()) data.toString(UTF_8)
        else ""
    }
}
