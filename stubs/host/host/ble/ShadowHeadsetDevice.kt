/*
 * Stands in for the Bluetooth stack under BluetoothDevice, for every simulated headset (one shadow
 * per class is all Robolectric takes, so both behaviours stand here):
 * - classic bonding: when the app asks to bond with the address of an attached SimulatedBleHeadset,
 *   the headset accepts, and the stack reports BOND_BONDING then BOND_BONDED with
 *   ACTION_BOND_STATE_CHANGED broadcasts;
 * - RFCOMM sockets: each socket the app opens is handed to the GaiaPeer attached at the device's
 *   address when it asks for the GAIA UUID, else to the SimulatedHeadset (RACE over SPP) there. A
 *   socket to an address with no such device fails to connect, as for a device out of range.
 * Enabled with @Config(shadows = [ShadowHeadsetDevice::class]).
 */
package host.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent
import com.qualcomm.qti.gaiaclient.core.bluetooth.TransportManager
import headset.SimulatedHeadset
import host.gaia.GaiaPeer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import java.io.IOException
import java.util.UUID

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

    @Implementation
    @Throws(IOException::class)
    override fun createRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket {
        // A new socket for each call: Robolectric's own hands out one shared socket, which stays
        // closed after the first link drops, so no reconnect could succeed.
        val socket = Shadow.newInstanceOf(BluetoothSocket::class.java)
        val gaia = GaiaPeer.forAddress(device.address).takeIf { uuid == TransportManager.GAIA_UUID }
        val headset = SimulatedHeadset.forAddress(device.address)
        if (gaia != null) {
            gaia.serve(socket)
        } else if (headset == null) {
            shadowOf(socket).setConnectException(IOException("no device at " + device.address))
            // Robolectric's connect() does not throw that exception, only on a closed socket.
            socket.close()
        } else {
            headset.serve(socket)
        }
        return socket
    }
}
