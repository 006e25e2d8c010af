package com.lorvevel.liblinker.host;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/* dev harness: routes frames to a peer function, replies on one RX thread */
public class FakeHost extends AbstractHost {
    public Function<byte[], List<byte[]>> peer;
    public volatile boolean connected = true;
    private final ExecutorService rx = Executors.newSingleThreadExecutor();

    public FakeHost(Context context) {
        super(context);
    }

    public void reboot() {
        rx.execute(() -> {
            connected = false;
            stateListenerMgr.dispatchDisconnected();
        });
    }

    @Override public void cancelTask(String taskName) {}
    @Override public void scheduleTask(HostScheduler.ScheduleTask task) {}
    @Override public boolean closeBus2() { return true; }
    @Override public boolean init2() { rx.execute(() -> stateListenerMgr.dispatchInitialized()); return true; }
    @Override public boolean isConnected() { return connected; }
    @Override public boolean openBus2() { return true; }
    @Override public void release() {}
    @Override public boolean reopen2() {
        rx.execute(() -> { connected = true; stateListenerMgr.dispatchConnected(); });
        return true;
    }
    @Override public boolean sendData(byte[] packet) {
        if (!connected) return false;
        rx.execute(() -> {
            for (byte[] reply : peer.apply(packet)) dataListenerMgr.dispatchPacket(reply);
        });
        return true;
    }
}
