/*
 * The GAIA service of a BLE-connected device, as OtaManager uses it: GAIA packets are written to
 * the command endpoint and come back as notifications of the response endpoint; RWCP segments go
 * to and come from the data endpoint. service.OtaServiceWrapper is this one class under another
 * package name.
 */
package ota

import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import io.reactivex.Observable
import ota3.OtaPacket
import java.util.UUID

class OtaServiceWrapper(private val gattHandler: GattHandler) {

    fun send(packet: OtaPacket): Boolean = write(COMMAND_UUID, OtaPacket.encode(packet))

    fun sendData(data: ByteArray): Boolean = write(DATA_UUID, data)

    fun observePackets(): Observable<OtaPacket> =
        gattHandler.characteristicChangedObservable
            .filter { it.uuid == RESPONSE_UUID }
            .map { OtaPacket(it.value) }

    fun observeData(): Observable<ByteArray> =
        gattHandler.characteristicChangedObservable
            .filter { it.uuid == DATA_UUID }
            .map { it.value }

    fun setNotifications(enabled: Boolean): Boolean = notify(RESPONSE_UUID, enabled)

    fun setDataNotifications(enabled: Boolean): Boolean = notify(DATA_UUID, enabled)

    private fun write(uuid: UUID, data: ByteArray): Boolean =
        gattHandler.discoveredCharacteristics[uuid]?.let {
            gattHandler.queueCharacteristicWrite(it, data, false)
        } ?: false

    private fun notify(uuid: UUID, enabled: Boolean): Boolean =
        gattHandler.discoveredCharacteristics[uuid]?.let {
            gattHandler.requestNotifications(it, enabled)
        } ?: false

    companion object {
        val COMMAND_UUID: UUID = UUID.fromString("00001101-d102-11e1-9b23-00025b00a5a5")
        val RESPONSE_UUID: UUID = UUID.fromString("00001102-d102-11e1-9b23-00025b00a5a5")
        val DATA_UUID: UUID = UUID.fromString("00001103-d102-11e1-9b23-00025b00a5a5")
    }
}
