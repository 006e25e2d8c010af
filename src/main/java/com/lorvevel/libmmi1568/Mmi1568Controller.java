/*
 * The AB1568 family's device settings, each kept in an NV key of the headset and read (0x0A00:
 * key, size; reply length then data) or written (0x0A01: key, data; reply status) one request at
 * a time over the linker host. A request without a reply before the timeout is dropped and
 * onResponseTimeout is heard.
 *   auto play/pause  0xF2F0 [on]                  touch              0xF2F3 [on]
 *   auto power-off   0xF2F4 [on][seconds LE(4)]   sidetone           0xF2F5 [on][level LE(2)]
 *   adv. passthrough 0xF2F6 [on]                  share mode         0xF2F7 [state]
 *   ANC settings     0xE1E0 (the block AB1568DeviceControl.saveAncSettingToNv writes)
 */
package com.lorvevel.libmmi1568;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostListener;
import com.lorvevel.liblinker.host.HostScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Arrays;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import command.NvKeyWriteCommand;

/**
 * Keeps at most one request outstanding. queue adds to requests, and next sends the head and arms
 * a timer. Then the matching reply in packetListener, or onTimeout, clears current and calls next
 * again.
 */
public class Mmi1568Controller {
    private static final String TAG = "LorvevelMmi1568";
    public static final int AUTO_PLAY_PAUSE_KEY = 0xF2F0;
    public static final int TOUCH_KEY = 0xF2F3;
    public static final int AUTO_POWER_OFF_KEY = 0xF2F4;
    public static final int SIDETONE_KEY = 0xF2F5;
    public static final int ADVANCED_PASSTHROUGH_KEY = 0xF2F6;
    public static final int SHARE_MODE_KEY = 0xF2F7;
    public static final int ANC_KEY = 0xE1E0;
    public static int RESPONSE_TIMEOUT_MS = 2000;

    /** One request: on a reply, data is the NV data (read) or empty (write) and status its status. */
    private abstract static class Request {
        final RacePacket packet;

        Request(RacePacket packet) {
            this.packet = packet;
        }

        abstract void onReply(byte status, byte[] data);
    }

    private final LorvevelLogger logger = LorvevelLogger.getInstance();
    private final AbstractHost host;
    private final Map<String, Mmi1568Listener> listeners = new ConcurrentHashMap<>();
    private final Queue<Request> requests = new ConcurrentLinkedQueue<>();
    /**
     * The request that has been sent and is waiting for its reply, or null when idle; it is
     * guarded by the controller's lock together with timer.
     */
    private Request current;
    /**
     * A new Timer is made for each request, so cancelling one never touches the next request's
     * timeout.
     */
    private Timer timer;
    /**
     * False until setEnabled(true). Requests are still sent, but their replies are not claimed, so
     * each one ends in a timeout.
     */
    private boolean enabled;
    /** Last auto power-off and sidetone values, so a write of one field keeps the other. */
    private byte[] autoPowerOff = new byte[5];
    /**
     * Layout is [on][level LE(2)]. It starts zeroed, so a set before any read writes state off or
     * level 0 for the other field.
     */
    private byte[] sidetone = new byte[3];

    private final HostListener packetListener = new HostListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            Request request;
            synchronized (Mmi1568Controller.this) {
                // The command id is read little-endian from bytes 4-5; a frame shorter than 6
                // bytes gets -1, which matches no request.
                int id = packet.length >= 6 ? (packet[4] & 0xFF) | (packet[5] & 0xFF) << 8 : -1;
                // Only a response frame (type 0x5B) with the outstanding request's id is claimed;
                // for anything else current and its timer stay as they are.
                if (!enabled || current == null || packet[1] != 0x5B || id != current.packet.getCommandId()) {
                    return false;
                }
                // The request is claimed and its timer stopped under the lock, so a timeout firing
                // at the same moment does nothing. The reply handler itself runs after the lock is
                // released.
                request = current;
                stopTimer();
                current = null;
            }
            if (request.packet.getCommandId() == 0x0A00) {
                // An NV read reply has a 2-byte little-endian length at bytes 6-7 and the data
                // from byte 8. For length 3 in an 11-byte frame, data is bytes 8-10; a zero length
                // counts as failure (0xFF).
                int length = packet.length >= 8 ? (packet[6] & 0xFF) | (packet[7] & 0xFF) << 8 : 0;
                byte[] data = Arrays.copyOfRange(packet, 8, Math.min(packet.length, 8 + length));
                request.onReply(length > 0 ? (byte) 0 : (byte) 0xFF, data);
            } else {
                // A write reply's status is byte 6; a frame with no byte 6 reports 0xFF.
                request.onReply(packet.length > 6 ? packet[6] : (byte) 0xFF, new byte[0]);
            }
            // If the handler queued a request, current is already set and this call returns;
            // otherwise it sends the oldest waiting request.
            next();
            return true;
        }

        @Override
        public void onHostScheduleTimeout(HostScheduler.ScheduleTask task) {
        }
    };

    public Mmi1568Controller(String name, AbstractHost host, LinkParam linkParam) {
        this.host = host;
        host.addDataListener(TAG, packetListener);
    }

    public void addListener(String name, Mmi1568Listener listener) {
        listeners.put(name, listener);
    }

    public void removeListener(String name) {
        listeners.remove(name);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void destroy() {
        stopTimer();
        host.removeDataListener(TAG);
        listeners.clear();
    }

    // ---- auto play/pause ----

    public void getAutoPlayPause() {
        // Reports the stored byte, or -1 when the read failed or returned no data.
        read(AUTO_PLAY_PAUSE_KEY, (status, data) -> each(l -> l.onIrOnOff(status == 0 && data.length > 0 ? data[0] : (byte) -1)));
    }

    public void setAutoPlayPause(boolean on) {
        byte value = (byte) (on ? 1 : 0);
        // On success listeners hear the value written, not a fresh read; on failure they hear -1.
        write(AUTO_PLAY_PAUSE_KEY, new byte[]{value}, status -> each(l -> l.onIrOnOff(status == 0 ? value : (byte) -1)));
    }

    // ---- touch ----

    public void getTouchStatus() {
        read(TOUCH_KEY, (status, data) -> each(l -> l.onTouchOnOff(status == 0 && data.length > 0 ? data[0] : (byte) 0xFF)));
    }

    public void setTouchOnOff(boolean on) {
        byte value = (byte) (on ? 1 : 0);
        write(TOUCH_KEY, new byte[]{value}, status -> each(l -> l.onTouchOnOff(status == 0 ? value : (byte) 0xFF)));
    }

    // ---- auto power-off ----

    public void getAutoPowerOffStatus() {
        read(AUTO_POWER_OFF_KEY, (status, data) -> {
            // Seconds are the 4 little-endian bytes after the on flag, so {1, 0x2C, 0x01, 0, 0}
            // gives 300. A read shorter than 5 bytes leaves the cache alone and reports 0.
            int seconds = data.length >= 5 ? (data[1] & 0xFF) | (data[2] & 0xFF) << 8 | (data[3] & 0xFF) << 16 | data[4] << 24 : 0;
            if (data.length >= 5) {
                autoPowerOff = data;
            }
            // The read status is passed through, and the time is reported as 0 whenever the on
            // flag is 0.
            each(l -> l.onAutoPowerOffTime(status, data.length >= 5 && data[0] != 0 ? seconds : 0));
        });
    }

    public void setAutoPowerOff(boolean enabled, int seconds) {
        // Packed as [on][seconds LE(4)]; enabled with 60 s gives {1, 0x3C, 0, 0, 0}.
        byte[] data = {(byte) (enabled ? 1 : 0), (byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16), (byte) (seconds >> 24)};
        write(AUTO_POWER_OFF_KEY, data, status -> {
            autoPowerOff = data;
            each(l -> l.onSetAutoPowerOffStatus(status));
        });
    }

    // ---- sidetone ----

    public void getSidetoneState() {
        read(SIDETONE_KEY, (status, data) -> {
            if (data.length >= 3) {
                sidetone = data;
            }
            // Reports the cached state even when the read failed or was short, so listeners may
            // hear the last known or initial value.
            each(l -> l.onSidetoneState(sidetone[0]));
        });
    }

    public void getSidetoneLevel() {
        read(SIDETONE_KEY, (status, data) -> {
            if (data.length >= 3) {
                sidetone = data;
            }
            // The level is bytes 1-2 little-endian, so {1, 0x10, 0x00} gives 16; the high byte
            // keeps its sign.
            each(l -> l.onSidetoneLevel((short) ((sidetone[1] & 0xFF) | sidetone[2] << 8)));
        });
    }

    public void setSidetoneState(boolean on) {
        // Replaces the state byte and keeps the cached level, so the write carries both fields.
        // The callback reports the cached state as it stands when the reply arrives, whatever the
        // status.
        sidetone = new byte[]{(byte) (on ? 1 : 0), sidetone[1], sidetone[2]};
        write(SIDETONE_KEY, sidetone.clone(), status -> each(l -> l.onSidetoneState(sidetone[0])));
    }

    public void setSidetoneLevel(int level) {
        sidetone = new byte[]{sidetone[0], (byte) level, (byte) (level >> 8)};
        // Unlike setSidetoneState, this reports -1 on a failed write, although the cache still
        // holds the new level.
        write(SIDETONE_KEY, sidetone.clone(), status -> each(l -> l.onSidetoneLevel(status == 0 ? (short) level : -1)));
    }

    // ---- advanced pass-through ----

    public void getAdvancedPassthroughStatus() {
        read(ADVANCED_PASSTHROUGH_KEY, (status, data) ->
                each(l -> l.onAdvancedPassthroughStatus(status == 0 && data.length > 0 ? data[0] : (byte) 0xFF)));
    }

    public void setAdvancedPassthrough(boolean on) {
        byte value = (byte) (on ? 1 : 0);
        write(ADVANCED_PASSTHROUGH_KEY, new byte[]{value}, status -> each(l -> l.onAdvancedPassthroughStatus(status == 0 ? value : (byte) 0xFF)));
    }

    // ---- share mode ----

    public void getShareModeState() {
        // The status is not checked: listeners get the first data byte, or 0 when the read
        // returned nothing.
        read(SHARE_MODE_KEY, (status, data) -> each(l -> l.onShareModeState(data.length > 0 ? data[0] : 0)));
    }

    public void setShareMode(byte state) {
        write(SHARE_MODE_KEY, new byte[]{state}, status -> each(l -> l.onShareModeStatus(status)));
    }

    // ---- ANC settings ----

    public void readAncNv() {
        read(ANC_KEY, (status, data) -> each(l -> l.onRawData(data)));
    }

    // ---- queue ----

    private interface ReadReply {
        void onReply(byte status, byte[] data);
    }

    private interface WriteReply {
        void onReply(byte status);
    }

    private interface Call {
        void on(Mmi1568Listener listener);
    }

    private void each(Call call) {
        for (Mmi1568Listener listener : listeners.values()) {
            call.on(listener);
        }
    }

    private void read(int key, ReadReply reply) {
        // NV read payload is the key little-endian, then the size field 100 little-endian; key
        // 0xF2F5 gives {0xF5, 0xF2, 100, 0}.
        queue(new Request(new RacePacket((byte) 0x5A, 0x0A00, new byte[]{(byte) key, (byte) (key >> 8), 100, 0})) {
            @Override
            void onReply(byte status, byte[] data) {
                reply.onReply(status, data);
            }
        });
    }

    private void write(int key, byte[] data, WriteReply reply) {
        queue(new Request(new NvKeyWriteCommand(key, data)) {
            @Override
            void onReply(byte status, byte[] ignored) {
                reply.onReply(status);
            }
        });
    }

    /**
     * Sending starts at once when nothing is outstanding; otherwise the request waits for the
     * current one's reply or timeout.
     */
    private synchronized void queue(Request request) {
        requests.offer(request);
        if (current == null) {
            next();
        }
    }

    private synchronized void next() {
        // Returns while a request is outstanding, which keeps to one request at a time, or when
        // nothing is waiting.
        if (current != null || requests.isEmpty()) {
            return;
        }
        current = requests.poll();
        host.sendData(current.packet.getRaw());
        final Timer timer = new Timer();
        this.timer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onTimeout(timer);
            }
        }, RESPONSE_TIMEOUT_MS);
    }

    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Called on the timer's thread. Listeners hear onResponseTimeout outside the lock, and the
     * next request is sent after them.
     */
    private void onTimeout(Timer fired) {
        synchronized (this) {
            // A timer that was stopped or replaced while this task waited for the lock does nothing.
            if (timer != fired) {
                return;
            }
            stopTimer();
            if (current == null) {
                return;
            }
            logger.d(TAG, "no reply to " + Integer.toHexString(current.packet.getCommandId()));
            current = null;
        }
        each(Mmi1568Listener::onResponseTimeout);
        next();
    }
}
