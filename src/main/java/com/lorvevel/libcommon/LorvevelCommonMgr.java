/*
 * Reads the chip facts connection setup needs over a host's RACE link, one request at a time.
 * These are the formats of those reads (the headset answers with a response, type 0x5B, with the
 * same command id; offsets count from the start of the frame 05 | type | lenLE | idLE):
 *   chip name     request 0x0306, no payload;      reply [6] status (0 = OK), [7..] ASCII name
 *   NVDM version  request 0x0307, no payload;      reply [6] status, [7] version
 *   device type   NV read 0x0A00 of key 0xF2B0 (payload key LE, max size LE);
 *                 reply [6..7] data length LE, [8] TWS flag (value0), [9] device kind (value1)
 * A reply with a failing status, or one that is too short, fails the read: with stop-when-fail set
 * the manager stops and reports onStopped, otherwise the read is reported as unsuccessful. A
 * request left unanswered for RESPONSE_TIMEOUT_MS is reported through onResponseTimeout.
 */
package com.lorvevel.libcommon;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostListener;
import com.lorvevel.liblinker.host.HostScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class LorvevelCommonMgr {
    static final String TAG = "LorvevelCommonMgr";

    public static final int RACE_READ_CHIP_NAME = 0x0306;
    public static final int RACE_READ_NVDM_VERSION = 0x0307;
    public static final int RACE_NV_READ = 0x0A00;
    public static final int NV_KEY_DEVICE_TYPE = 0xF2B0;
    static final byte TYPE_COMMAND = 0x5A;
    static final byte TYPE_RESPONSE = 0x5B;
    static final long RESPONSE_TIMEOUT_MS = 3000;

    private final String address;
    private final AbstractHost host;
    private final LinkParam linkParam;
    private final LorvevelLogger logger = LorvevelLogger.getInstance();
    private final ConcurrentHashMap<String, LorvevelCommonListener> listeners = new ConcurrentHashMap<>();
    private String chipType;
    private boolean stopWhenFail;
    private volatile boolean stopped;
    /** Command id of the request waiting for its reply, or -1. */
    private int pendingId = -1;
    private Timer timer;

    private final HostListener hostListener = new HostListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            return onPacket(packet);
        }

        @Override
        public void onHostScheduleTimeout(HostScheduler.ScheduleTask task) {
        }
    };

    public LorvevelCommonMgr(String address, AbstractHost host, LinkParam linkParam) {
        this.address = address;
        this.host = host;
        this.linkParam = linkParam;
        host.addDataListener(TAG, hostListener);
    }

    public void addListener(String name, LorvevelCommonListener listener) {
        listeners.put(name, listener);
    }

    public void setMgrStopWhenFail(boolean stopWhenFail) {
        this.stopWhenFail = stopWhenFail;
    }

    public void setChipType(String chipType) {
        this.chipType = chipType;
    }

    public void readChipName() {
        send(RACE_READ_CHIP_NAME, null);
    }

    public void getNvdmVersion() {
        send(RACE_READ_NVDM_VERSION, null);
    }

    public void getDeviceType() {
        send(RACE_NV_READ, new byte[]{(byte) NV_KEY_DEVICE_TYPE, (byte) (NV_KEY_DEVICE_TYPE >> 8), 100, 0});
    }

    /** Stops listening on the host and forgets the pending request. */
    public void destroy() {
        stopped = true;
        cancelTimer();
        host.removeDataListener(TAG);
        listeners.clear();
    }

    private synchronized void send(int commandId, byte[] payload) {
        if (stopped) {
            logger.d(TAG, "error = stopped, 0x" + String.format("%04X", commandId) + " not sent");
            return;
        }
        logger.d(TAG, "function = send 0x" + String.format("%04X", commandId) + " to " + address + ", chip: " + chipType);
        pendingId = commandId;
        cancelTimer();
        timer = new Timer(TAG, true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onTimeout(commandId);
            }
        }, RESPONSE_TIMEOUT_MS);
        if (!host.sendData(new RacePacket(TYPE_COMMAND, commandId, payload).getRaw())) {
            logger.e(TAG, "error = sendData failed on " + linkParam.getLinkType());
        }
    }

    private synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void onTimeout(int commandId) {
        synchronized (this) {
            if (pendingId != commandId) return;
            pendingId = -1;
            cancelTimer();
        }
        logger.d(TAG, "state = response timeout: 0x" + String.format("%04X", commandId));
        for (LorvevelCommonListener l : listeners.values()) l.onResponseTimeout();
    }

    private boolean onPacket(byte[] packet) {
        if (packet.length < 6 || packet[1] != TYPE_RESPONSE) return false;
        int id = (packet[4] & 0xFF) | ((packet[5] & 0xFF) << 8);
        synchronized (this) {
            if (id != pendingId) return false;
            pendingId = -1;
            cancelTimer();
        }
        switch (id) {
            case RACE_READ_CHIP_NAME:
                if (packet.length >= 7 && packet[6] == 0) {
                    String name = new String(Arrays.copyOfRange(packet, 7, packet.length), StandardCharsets.US_ASCII);
                    succeed("readChipName");
                    for (LorvevelCommonListener l : listeners.values()) l.onNotifyReadChipName(true, name);
                } else if (!fail("readChipName")) {
                    for (LorvevelCommonListener l : listeners.values()) l.onNotifyReadChipName(false, "");
                }
                break;
            case RACE_READ_NVDM_VERSION:
                if (packet.length >= 8 && packet[6] == 0) {
                    succeed("getNvdmVersion");
                    for (LorvevelCommonListener l : listeners.values()) l.onNotifyReadNvdmVersion(true, packet[7]);
                } else if (!fail("getNvdmVersion")) {
                    for (LorvevelCommonListener l : listeners.values()) l.onNotifyReadNvdmVersion(false, (byte) 0);
                }
                break;
            case RACE_NV_READ:
                int length = packet.length >= 8 ? (packet[6] & 0xFF) | ((packet[7] & 0xFF) << 8) : 0;
                if (length >= 2 && packet.length >= 10) {
                    succeed("getDeviceType");
                    for (LorvevelCommonListener l : listeners.values()) l.onNotifyReadDeviceType(true, packet[8], packet[9]);
                } else if (!fail("getDeviceType")) {
                    for (LorvevelCommonListener l : listeners.values()) l.onNotifyReadDeviceType(false, (byte) 0, (byte) 0);
                }
                break;
        }
        return true;
    }

    private void succeed(String step) {
        for (LorvevelCommonListener l : listeners.values()) l.OnRespSuccess(step);
    }

    /** @return true when the manager stopped (and said so) because stop-when-fail is set. */
    private boolean fail(String step) {
        logger.d(TAG, "error = " + step + " failed");
        if (!stopWhenFail) return false;
        stopped = true;
        for (LorvevelCommonListener l : listeners.values()) l.onStopped(step + " failed");
        return true;
    }
}
