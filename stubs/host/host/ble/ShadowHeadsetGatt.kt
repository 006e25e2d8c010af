/*
 * Stands in for the Bluetooth stack under BluetoothGatt: a Robolectric shadow that hands every GATT
 * call of the app to the SimulatedBleHeadset attached at the device's address, which answers
 * through the app's callback. Requests on the TA OTA service go to the TaOtaPeer attached at the address.
 * Tests enable it with @Config(shadows = [ShadowHeadsetGatt::class]).
 */
package host.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import java.util.UUID
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBluetoothGatt

/**
 * Routes the app's GATT calls to the SimulatedBleHeadset at the device's address; requests on a
 * TaOtaPeer's service go to that peer first, and with neither attached, calls report false.
 */
@Implements(BluetoothGatt::class)
class ShadowHeadsetGatt : ShadowBluetoothGatt() {

    @RealObject
    private lateinit var gatt: BluetoothGatt

    private val headset: SimulatedBleHeadset?
        get() = SimulatedBleHeadset.forAddress(gatt.device.address)

    override fun setGattCallback(callback: BluetoothGattCallback) {
        super.setGattCallback(callback)
        headset?.onGattCreated(gatt, callback)
        TaOtaPeer.forAddress(gatt.device.address)?.onGattCreated(gatt, callback)
    }

    private val taService: BluetoothGattService?
        get() = TaOtaPeer.forAddress(gatt.device.address)?.service

    private fun ta(service: BluetoothGattService?) = TaOtaPeer.serving(gatt.device.address, service)

    @Implementation
    override fun requestMtu(mtu: Int): Boolean = headset?.requestMtu(mtu) ?: false

    @Implementation
    override fun discoverServices(): Boolean = headset?.discoverServices() ?: false

    @Implementation
    override fun getServices(): List<BluetoothGattService> = (headset?.services ?: emptyList()) + listOfNotNull(taService)

    @Implementation
    override fun getService(uuid: UUID): BluetoothGattService? = getServices().firstOrNull { it.uuid == uuid }

    /**
     * Ignores enable and reports only whether a headset is attached, unlike Android, which sets
     * the requested notification state.
     */
    @Implementation
    override fun setCharacteristicNotification(characteristic: BluetoothGattCharacteristic, enable: Boolean): Boolean =
        headset != null

    @Implementation
    override fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean =
        ta(characteristic.service)?.read(characteristic) ?: headset?.read(characteristic) ?: false

    @Implementation
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean =
        ta(characteristic.service)?.write(characteristic) ?: headset?.write(characteristic) ?: false

    @Implementation
    override fun readDescriptor(descriptor: BluetoothGattDescriptor): Boolean =
        headset?.readDescriptor(descriptor) ?: false

    @Implementation
    override fun writeDescriptor(descriptor: BluetoothGattDescriptor): Boolean =
        ta(descriptor.characteristic.service)?.writeDescriptor(descriptor) ?: headset?.writeDescriptor(descriptor) ?: false

    @Implementation
    override fun disconnect() {
        headset?.disconnect()
    }
}
