/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package publication;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;

import link.Link;

public interface LinkListener {
    void onConnectionStateChanged(Link link, ConnectionState state);

    void onConnectionError(Link link, BluetoothStatus reason);
}
