/*
 * Groups five string characteristics under the DEVICE_INFO service UUID of one GATT handler. Each
 * characteristic is created once from the same handler and held in a field.
 * getCharacteristicWrappers gives all five to the base class, keyed by UUID. The get methods
 * return each one's state observable, and the read methods call reset on the matching
 * characteristic.
 */
package deviceinfo

import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.ServiceWrapper
import io.reactivex.Observable
import java.util.UUID

/**
 * Device information service containing these characteristics:
 * - FirmwareRevisionCharacteristic
 * - HardwareRevisionCharacteristic
 * - ManufacturerNameCharacteristic
 * - ModelNameCharacteristic
 * - SerialNumberCharacteristic
 */
class DeviceInfoService(gattHandler: GattHandler) :
    ServiceWrapper(GattHandler.SupportedServices.DEVICE_INFO.uuid, gattHandler) {

    /**
     * All five characteristics share the handler passed to this service.
     */
    private val firmwareCharacteristic = FirmwareRevisionCharacteristic(gattHandler)
    private val hardwareCharacteristic = HardwareRevisionCharacteristic(gattHandler)
    private val manufacturerCharacteristic = ManufacturerNameCharacteristic(gattHandler)
    private val modelCharacteristic = ModelNameCharacteristic(gattHandler)
    private val serialCharacteristic = SerialNumberCharacteristic(gattHandler)

    /**
     * The map holds exactly these five fields; a new characteristic needs both a field and an
     * entry here.
     */
    override fun getCharacteristicWrappers(): Map<UUID?, SampledCharacteristic<*>> = mapByUuid(
        firmwareCharacteristic,
        hardwareCharacteristic,
        manufacturerCharacteristic,
        modelCharacteristic,
        serialCharacteristic,
    )

    /**
     * Each getter passes the characteristic's observable through unchanged, and the result may be
     * null.
     */
    fun getFirmwareVersion(): Observable<String>? = firmwareCharacteristic.stateObservable
    fun getHardwareVersion(): Observable<String>? = hardwareCharacteristic.stateObservable

    fun getManufacturerName(): Observable<String>? = manufacturerCharacteristic.stateObservable
    fun getModelName(): Observable<String>? = modelCharacteristic.stateObservable
    fun getSerialNumber(): Observable<String>? = serialCharacteristic.stateObservable

    /**
     * The read methods return nothing; they only call reset, and any value is exposed through the
     * matching getter.
     */
    fun readFirmwareVersion() {
        firmwareCharacteristic.reset()
    }

    fun readHardwareVersion() {
        hardwareCharacteristic.reset()
    }

    fun readManufacturerName() {
        manufacturerCharacteristic.reset()
    }

    fun readModelName() {
        modelCharacteristic.reset()
    }

    fun readSerialNumber() {
        serialCharacteristic.reset()
    }
}
