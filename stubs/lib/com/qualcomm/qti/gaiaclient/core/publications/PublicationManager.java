/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.publications;

import android.os.Handler;
import android.os.Looper;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.ChunkSizeType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import link.Link;
import publication.LinkListener;
import subscribers.PublicationListener;
import upgrade.UpgradeError;
import upgrade.UpgradeProgress;

/** Hands link and upgrade publications to the registered subscribers, on the main thread. */
public class PublicationManager {
    private static volatile PublicationManager current;

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public PublicationManager() {
        current = this;
    }

    public static PublicationManager current() {
        return current;
    }

    /** Takes a LinkListener, a PublicationListener, or an object that is both; twice is once. */
    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public void release() {
        subscribers.clear();
        if (current == this) current = null;
    }

    public void publishLinkState(Link link, ConnectionState state) {
        for (Object s : subscribers) {
            if (s instanceof LinkListener) main.post(() -> ((LinkListener) s).onConnectionStateChanged(link, state));
        }
    }

    public void publishLinkError(Link link, BluetoothStatus reason) {
        for (Object s : subscribers) {
            if (s instanceof LinkListener) main.post(() -> ((LinkListener) s).onConnectionError(link, reason));
        }
    }

    public void publishProgress(UpgradeProgress progress) {
        for (Object s : subscribers) {
            if (s instanceof PublicationListener) main.post(() -> ((PublicationListener) s).onProgress(progress));
        }
    }

    public void publishError(UpgradeError error) {
        for (Object s : subscribers) {
            if (s instanceof PublicationListener) main.post(() -> ((PublicationListener) s).onError(error));
        }
    }

    public void publishChunkSize(ChunkSizeType type, int size) {
        for (Object s : subscribers) {
            if (s instanceof PublicationListener) main.post(() -> ((PublicationListener) s).onChunkSize(type, size));
        }
    }
}
