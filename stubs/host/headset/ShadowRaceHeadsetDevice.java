/*
 * Stands in for the Bluetooth stack under BluetoothDevice's RFCOMM sockets: a Robolectric shadow
 * that hands each socket the app opens to the SimulatedHeadset attached at the device's address.
 * A socket to an address with no headset fails to connect, as for a device out of range.
 * Tests enable it with @Config(shadows = ShadowRaceHeadsetDevice.class).
 */
package headset;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

@Implements(BluetoothDevice.class)
public class ShadowRaceHeadsetDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        // A new socket for each call: Robolectric's own hands out one shared socket, which stays
        // closed after the first link drops, so no reconnect could succeed.
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        SimulatedHeadset headset = SimulatedHeadset.forAddress(device.getAddress());
        if (headset == null) {
            shadowOf(socket).setConnectException(new IOException("no device at " + device.getAddress()));
        } else {
            headset.serve(socket);
        }
        return socket;
    }
}
