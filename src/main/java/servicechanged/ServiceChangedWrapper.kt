/*
 * Follows the Generic Attribute service: start() and enableIndications() ask the peer to indicate
 * Service Changed (0x2A05); indications reach it through ServiceWrapper's routing.
 */
package servicechanged

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.ServiceWrapper
import java.util.UUID

class ServiceChangedWrapper(gattHandler: GattHandler) :
    ServiceWrapper(GattHandler.SupportedServices.GENERIC_ATTRIBUTE.uuid, gattHandler) {

    private val serviceChanged = SampledCharacteristic<Unit>(BLECharacteristic.SERVICE_CHANGED, gattHandler)

    override fun getCharacteristicWrappers(): Map<UUID?, SampledCharacteristic<*>> = mapByUuid(serviceChanged)

    fun start() = enableIndications()

    fun enableIndications() = serviceChanged.setEnabled(true)
}
