/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.bluetooth.reconnection;

import android.bluetooth.BluetoothAdapter;

import com.qualcomm.qti.gaiaclient.core.bluetooth.TransportManager;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.gaia.GaiaManager;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.tasks.TaskManager;

import link.Link;
import publication.LinkListener;

/**
 * When a link is lost (not closed by the app) while Bluetooth is on, connects to the same address
 * again on the task manager's thread, up to MAX_ATTEMPTS times, and then lets the upgrade resume.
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
            reconnect(link.getAddress(), MAX_ATTEMPTS);
        }
    }

    private void reconnect(String address, int attempts) {
        tasks.schedule(() -> transport.connect(address, status -> {
            GaiaManager gaia = GaiaManager.current();
            if (status == null && gaia != null) gaia.getUpgrader().resume();
            else if (status != null && attempts > 1) reconnect(address, attempts - 1);
        }), RECONNECT_DELAY_MS);
    }

    public void release() {
        tasks.cancelAll();
    }

    private static final long RECONNECT_DELAY_MS = 1000;
    private static final int MAX_ATTEMPTS = 5;
}
