/*
 * Stand-in for the music app's remote-control SDK (not served here): a plain connection to a
 * simulated music app that always accepts. It plays nothing; each URI it is asked to play (and
 * each resume) is recorded in getRequests(), where a run can read it.
 */
package com.spotify.android.appremote.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SpotifyAppRemote {
    public interface ConnectionListener {
        void onConnected(SpotifyAppRemote remote);

        void onFailure(Throwable error);
    }

    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private boolean connected = true;

    private SpotifyAppRemote() {
    }

    public static void connect(Context context, String clientId, ConnectionListener listener) {
        listener.onConnected(new SpotifyAppRemote());
    }

    public static void disconnect(SpotifyAppRemote remote) {
        if (remote != null) {
            remote.connected = false;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void play(String uri) {
        if (connected) {
            requests.add("play " + uri);
        }
    }

    public void resume() {
        if (connected) {
            requests.add("resume");
        }
    }

    public static List<String> getRequests() {
        return new ArrayList<>(requests);
    }
}
