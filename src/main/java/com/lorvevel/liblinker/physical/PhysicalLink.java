/*
 * Base of the physical links a host's state machine drives (SppConnection, GattPhysicalLink).
 * open starts a connection and reports it through the link's callbacks; init prepares the data
 * path (streams for SPP, services and characteristics for GATT); the ready check watches for the
 * device to come back after a drop (an A2DP poll for SPP, an LE scan for GATT). Results are 0 for
 * "started", else an error code.
 */
package com.lorvevel.liblinker.physical;

import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;

public abstract class PhysicalLink {
    protected LorvevelLogger logger = LorvevelLogger.getInstance();
    protected LinkParam linkParam;

    public void setLogger(LorvevelLogger logger) {
        this.logger = logger;
    }

    public int open(LinkParam linkParam) {
        this.linkParam = linkParam;
        return 0;
    }

    /** Links whose open already yields a usable session have nothing more to connect. */
    public int connect() {
        return 0;
    }

    public int init() {
        return connect();
    }

    public abstract int close();

    public abstract void destroy();

    public abstract boolean isConnected();

    public abstract int write(byte[] data);

    public abstract void setReconnectParam(int periodMS, int maxLoopCount, int reconnectDelayMS);

    /** Polling for the device to become connectable again (SPP); no-op for other links. */
    public void startCheckConnectable() {
    }

    public void stopCheckConnectable() {
    }

    /** Scanning for the device to advertise again (GATT); no-op for other links. */
    public void startScan() {
    }

    public void stopScan() {
    }

    public void startCheckReady() {
        startCheckConnectable();
        startScan();
    }

    public void stopCheckReady() {
        stopCheckConnectable();
        stopScan();
    }

    /** Link-specific commands; links that take none ignore them. */
    public void sendCommand(int cmd, int value, int obj) {
    }
}
