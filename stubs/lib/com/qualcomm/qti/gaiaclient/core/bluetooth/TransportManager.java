/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.gaia.GaiaManager;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.Consumer;

import link.Link;

/**
 * Holds the one RFCOMM link to a GAIA device: connects it on a worker thread, reads its frames and
 * hands each to the GaiaManager, writes frames, and publishes the link's state changes.
 */
public class TransportManager {
    public static final UUID GAIA_UUID = UUID.fromString("00001107-d102-11e1-9b23-00025b00a5a5");
    private static volatile TransportManager current;

    private final PublicationManager publications;
    private volatile BluetoothSocket socket;
    private volatile Link link;
    private volatile boolean closing;

    public TransportManager(PublicationManager publications) {
        this.publications = publications;
        current = this;
    }

    public static TransportManager current() {
        return current;
    }

    public boolean isConnected() {
        return socket != null;
    }

    /** Connects to address; onDone gets null on success or the failure's status. */
    public void connect(String address, Consumer<BluetoothStatus> onDone) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            onDone.accept(BluetoothStatus.NO_BLUETOOTH);
            return;
        }
        if (socket != null) {
            onDone.accept(link != null && link.getAddress().equalsIgnoreCase(address)
                    ? BluetoothStatus.ALREADY_CONNECTED : BluetoothStatus.IN_PROGRESS);
            return;
        }
        Link target = new Link(address);
        publications.publishLinkState(target, ConnectionState.CONNECTING);
        new Thread(() -> {
            try {
                BluetoothSocket s = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(GAIA_UUID);
                s.connect();
                link = target;
                socket = s;
                closing = false;
                publications.publishLinkState(target, ConnectionState.CONNECTED);
                onDone.accept(null);
                read(s, target);
            } catch (IOException | IllegalArgumentException e) {
                publications.publishLinkState(target, ConnectionState.DISCONNECTED);
                publications.publishLinkError(target, BluetoothStatus.CONNECTION_FAILED);
                onDone.accept(BluetoothStatus.CONNECTION_FAILED);
            }
        }, "GaiaTransport-" + address).start();
    }

    private void read(BluetoothSocket s, Link target) {
        byte[] pending = new byte[0];
        byte[] buffer = new byte[1024];
        try {
            InputStream in = s.getInputStream();
            int count;
            while ((count = in.read(buffer)) > 0) {
                byte[] data = Arrays.copyOf(pending, pending.length + count);
                System.arraycopy(buffer, 0, data, pending.length, count);
                int start = 0;
                int length;
                while ((length = GaiaFrame.frameLength(data, start, data.length)) > 0) {
                    GaiaManager gaia = GaiaManager.current();
                    if (gaia != null) gaia.onFrame(Arrays.copyOfRange(data, start, start + length));
                    start += length;
                }
                pending = Arrays.copyOfRange(data, start, data.length);
            }
        } catch (IOException e) {
            // the link is gone
        }
        boolean expected = closing;
        close();
        publications.publishLinkState(target, ConnectionState.DISCONNECTED);
        if (!expected) publications.publishLinkError(target, BluetoothStatus.CONNECTION_LOST);
    }

    public synchronized boolean send(byte[] frame) {
        BluetoothSocket s = socket;
        if (s == null) return false;
        try {
            OutputStream out = s.getOutputStream();
            out.write(frame);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void disconnect() {
        closing = true;
        close();
    }

    private void close() {
        BluetoothSocket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void release() {
        disconnect();
        if (current == this) current = null;
    }
}
