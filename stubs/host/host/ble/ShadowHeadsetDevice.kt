/*
 * Stands in for the Bluetooth stack's classic bonding: when the app asks to bond with the address
 * of an attached SimulatedBleHeadset, the headset accepts, and the stack reports BOND_BONDING then
 * BOND_BONDED with ACTION_BOND_STATE_CHANGED broadcasts. Enabled with @Config(shadows = [...]).
 */
package host.ble

import android.bluetooth.BluetoothDevice
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBluetoothDevice

@Implements(BluetoothDevice::class)
class ShadowHeadsetDevice : ShadowBluetoothDevice() {

    @RealObject
    private lateinit var device: BluetoothDevice

    @Implementation
    override fun createBond(): Boolean {
        if (SimulatedBleHeadset.forAddress(device.address) == null) return super.createBond()
        report(BluetoothDevice.BOND_BONDING)
        report(BluetoothDevice.BOND_BONDED)
        return true
    }

    private fun report(state: Int) {
        setBondState(state)
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
        )
    }
}
