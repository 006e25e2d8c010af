/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.bluetooth.reconnection;

import android.bluetooth.BluetoothAdapter;

import com.qualcomm.qti.gaiaclient.core.bluetooth.TransportManager;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.tasks.TaskManager;

import link.Link;
import publication.LinkListener;

/**
 * When a link is lost (not closed by the app) while Bluetooth is on, tries once to connect to the
 * same address again, on the task manager's thread.
 */
public class ReconnectionManager implements LinkListener {
    private final TaskManager tasks;
    private final TransportManager transport;
    private final BluetoothAdapter adapter;

    public ReconnectionManager(TaskManager tasks, PublicationManager publications, TransportManager transport,
                               BluetoothAdapter adapter) {
        this.tasks = tasks;
        this.transport = transport;
        this.adapter = adapter;
        publications.register(this);
    }

    @Override
    public void onConnectionStateChanged(Link link, ConnectionState state) {
    }

    @Override
    public void onConnectionError(Link link, BluetoothStatus reason) {
        if (reason == BluetoothStatus.CONNECTION_LOST && adapter != null && adapter.isEnabled()) {
            tasks.schedule(() -> transport.connect(link.getAddress(), status -> { }), RECONNECT_DELAY_MS);
        }
    }

    public void release() {
        tasks.cancelAll();
    }

    private static final long RECONNECT_DELAY_MS = 1000;
}
