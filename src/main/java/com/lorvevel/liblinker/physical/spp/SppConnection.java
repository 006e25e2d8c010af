/*
 * Manages a Bluetooth Classic RFCOMM link to one device and passes its events to registered
 * callbacks. open() stores the link parameters and connects a client socket to the device's
 * service UUID. connect() then opens the streams and starts a reader thread that hands each chunk
 * read to the listeners. acceptConnection() is the server-side alternative: it waits for an
 * incoming socket instead. Separately, a periodic timer polls the A2DP state for the same address;
 * when A2DP reports connected, listeners are told the device is connectable and a stability timer
 * starts that clears the error count. Socket, stream and timer fields are guarded by one shared
 * lock object, and connect, init and disconnect notices are posted to the main looper.
 */
package com.lorvevel.liblinker.physical.spp;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.lorvevel.liblinker.model.BrEdrLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.physical.PhysicalLink;

import util.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SppConnection extends PhysicalLink {

    private static final String TAG = "LorvevelSPP";
    /**
     * Set by open(). connect() and the check tasks read its address and UUID, so they rely on
     * open() having run first; the A2DP receiver ignores broadcasts until it is set.
     */
    BrEdrLinkParam deviceParams;
    /**
     * Declared volatile because connect and disconnect paths write it under the lock, while
     * isConnected() reads it without the lock.
     */
    volatile boolean connected;

    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothSocket socket = null;
    private BluetoothServerSocket serverSocket = null;
    private ConnectedThread connectedThread;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    /**
     * Only broadcasts for the address in deviceParams reach the switch, and only STATE_CONNECTED
     * leads to onA2dpConnected(). Other states are logged or ignored.
     */
    public BroadcastReceiver a2dpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                logger.d(TAG, "variable = " + "mA2dpListener: ACTION_CONNECTION_STATE_CHANGED");
                logger.d(TAG, "variable = " + "state: " + state);
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (null == bluetoothDevice) return;
                logger.d(TAG, "variable = BDA: " + bluetoothDevice.getAddress());
                // The comparison ignores case, so the same address matches whether it is written
                // in upper or lower case.
                if (null == deviceParams) return;
                if (!bluetoothDevice.getAddress().equalsIgnoreCase(deviceParams.getAddress())) return;

                switch (state) {
                    case BluetoothA2dp.STATE_CONNECTING: {
                        logger.d(TAG, "state = BluetoothA2dp STATE_CONNECTING");
                        break;
                    }
                    case BluetoothA2dp.STATE_CONNECTED: {
                        logger.d(TAG, "state = BluetoothA2dp STATE_CONNECTED");
                        onA2dpConnected();
                        break;
                    }
                }
            }
        }
    };

    Context context;

    /**
     * A non-null connectTimer is what onA2dpConnected() takes as proof that a connectable check is
     * in progress.
     */
    private Timer connectTimer;
    private TimerTask connectTask;
    /**
     * A one-shot timer. While it is non-null, startCheckConnectable() counts a restart as an
     * error.
     */
    private Timer stableTimer;
    private TimerTask stableTask;
    private Handler handler;
    /**
     * Shared monitor for sockets, streams and timers. The public operations and the timer tasks
     * synchronize on it rather than on this.
     */
    private Object lock;

    private ListenerRegistry listenerRegistry = new ListenerRegistry();
    /**
     * Static, so it is shared by all instances. It holds the A2DP proxy from the getProfileProxy
     * callback until checkA2dpState2 or destroy closes it and sets it back to null.
     */
    static BluetoothA2dp a2dpProfile;
    /**
     * Defaults: check every 6000 ms, report an error after 40 counted checks, and wait 2000 ms
     * before announcing connectable. setReconnectParam overrides all three.
     */
    private int periodMs = 6000;
    private int maxErrorCount = 40;
    private int reconnectDelayMs = 2000;
    /**
     * Counts check ticks and restarts. It is reset to 0 by StableConnectionTask, or when the limit
     * is reached and the error is reported.
     */
    private int errorCounter = 0;
    static A2dpServiceListener profileListener;

    /**
     * Registers the A2DP receiver at construction, and destroy() unregisters it. A registration
     * failure is only logged, so the instance still works but receives no A2DP broadcasts.
     */
    public SppConnection(Context context) {
        handler = new Handler(Looper.getMainLooper());
        lock = new Object();
        this.context = context;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            this.context.registerReceiver(a2dpReceiver, intentFilter);
        } catch (Exception ex) {
            logger.e(ex);
        }
    }

    /**
     * Runs on the main looper. It asks the cached A2DP proxy for the device state and calls
     * onA2dpConnected() if the state is connected. It then closes the proxy and clears it, so the
     * next CheckConnectableTask tick requests a fresh one. A null proxy throws
     * NullPointerException, which is logged, and the field is left unchanged.
     */
    private void checkA2dpState2(final String address) {
        logger.d(TAG, "function = checkA2dpState(" + address + ")");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                    int connectionState = a2dpProfile.getConnectionState(device);
                    switch (connectionState) {
                        case BluetoothA2dp.STATE_CONNECTED:
                            logger.d(TAG, "state = A2DP profile of " + address + ": CONNECTED");
                            onA2dpConnected();
                            break;
                        default:
                            logger.d(TAG, "state = A2DP profile of " + address + ": " + connectionState);
                            break;
                    }
                    Thread.sleep(100);
                    logger.d(TAG, "state = closeProfileProxy");
                    bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
                    a2dpProfile = null;
                } catch (Exception ex) {
                    logger.e(ex);
                }
            }
        });
    }

    /**
     * Returns null if socket creation throws. connectSocket() then fails on socket.connect() with
     * a NullPointerException, which its generic catch turns into 2004.
     */
    private BluetoothSocket createRfcommSocket(BluetoothDevice device) {
        logger.d(TAG, "function = createRfcomm: " + this.deviceParams.getUuid().toString());
        BluetoothSocket reval = null;
        try {
            reval = device.createRfcommSocketToServiceRecord(this.deviceParams.getUuid());
        } catch (Exception ignored) {
        }
        return reval;
    }

    /**
     * Blocks in connect() while holding the lock. On success it sets connected and posts
     * notifyConnected to the main looper after 1 ms. On any failure it returns 2004 with connected
     * false. Streams are not opened here; connect() does that afterwards.
     */
    private int connectSocket(BluetoothDevice device) {
        logger.d(TAG, "function = doConnect, variable = " + device.getAddress());
        synchronized (this.lock) {
            try {
                closeSocketQuietly(socket);
                socket = createRfcommSocket(device);
                socket.connect();
                this.connected = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listenerRegistry.notifyConnected();
                    }
                }, 1);
            } catch (IOException e) {
                logger.e(e);
                closeSocketQuietly(socket);
                this.connected = false;
                return 2004;
            } catch (Exception e) {
                logger.e(e);
                closeSocketQuietly(socket);
                this.connected = false;
                return 2004;
            }
        }
        return 0;
    }

    private void closeSocketQuietly(BluetoothSocket target) {
        if (null == target) return;
        try {
            target.close();
        } catch (IOException e) {
            logger.e(e);
        }
    }

    /**
     * Closes the input stream, the output stream, then the socket. After socket.close() it checks
     * isConnected() up to three times with 500 ms sleeps, so it waits at most about 1.5 s. It
     * returns 0 and posts notifyDisconnected only when a socket was closed without an exception.
     * With no socket to close, isOk stays false, so the result is 2004 and no disconnect notice is
     * posted.
     */
    private int disconnectSocket() {
        logger.d(TAG, "function = doDisconnect()");
        synchronized (this.lock) {
            boolean isOk = false;
            try {
                logger.d(TAG, "state = Trying to disconnect: " + this.deviceParams.getAddress());
                if (null != inputStream) {
                    inputStream.close();
                    inputStream = null;
                }
                if (null != outputStream) {
                    outputStream.close();
                    outputStream = null;
                }
                if (null != socket) {
                    logger.d(TAG, "state = BluetoothSocket closing");
                    socket.close();
                    isOk = true;
                    // wait up to three times for the socket to report closed
                    for (int count = 0; count < 3; ++count) {
                        if (socket.isConnected()) {
                            try {
                                Thread.sleep(500);
                            } catch (Exception ex) {
                                logger.e(ex);
                            }
                        } else {
                            logger.d(TAG, "state = BluetoothSocket closed");
                            break;
                        }
                    }
                    socket = null;
                }
            } catch (Exception e) {
                // Every reference is dropped on failure, so a later open starts from null fields.
                inputStream = null;
                outputStream = null;
                socket = null;
                logger.e(e);
                isOk = false;
            }
            // Cleared on every path, whether or not closing succeeded.
            this.connected = false;
            logger.d(TAG, "variable = " + "isOk: " + isOk);
            if (isOk) {
                try {
                    Thread.sleep(10);
                } catch (Exception ex) {
                    logger.e(ex);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listenerRegistry.notifyDisconnected();
                    }
                });
            }
            if (!isOk) return 2004;
        }
        return 0;
    }

    /**
     * Requires the socket from a successful connectSocket(). It takes both streams, starts a
     * reader thread (replacing any previous one) and posts notifyInitialized. A null socket throws
     * NullPointerException, which gives 2004 and sets connected to false.
     */
    private int initSession(BluetoothDevice device) {
        logger.d(TAG, "function = doInit()");
        synchronized (this.lock) {
            try {
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
                this.startConnectedThread(device.getAddress());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listenerRegistry.notifyInitialized();
                    }
                }, 1);
            } catch (IOException e) {
                logger.e(e);
                this.connected = false;
                return 2004;
            } catch (Exception e) {
                logger.e(e);
                this.connected = false;
                return 2004;
            }
        }
        return 0;
    }

    /**
     * Performs one blocking read per call and copies exactly count bytes out of the 2000-byte
     * buffer. For example, a 7-byte packet reaches listeners as a 7-element array. A result of 0
     * or -1 notifies no one. This runs on the reader thread, so onDataReceived callbacks arrive
     * there and not on the main looper.
     */
    private void readData() throws IOException {

        byte[] array = new byte[2000];
        int count = inputStream.read(array);
        if (count > 0) {
            byte[] output = new byte[count];
            System.arraycopy(array, 0, output, 0, count);
            logger.d(TAG, "recv = " + ByteUtils.toHex(output));
            listenerRegistry.notifyDataReceived(output);
        }
    }

    /**
     * Returns null on IOException. acceptConnection() then hits a NullPointerException on
     * accept(), which its generic catch handles without calling close().
     */
    private BluetoothServerSocket listenServerSocket(String socketName, UUID serviceId) {
        BluetoothServerSocket reval = null;
        try {
            reval = bluetoothAdapter.listenUsingRfcommWithServiceRecord(socketName, serviceId);
        } catch (IOException e) {
            reval = null;
        }
        return reval;
    }

    public void addListener(String key, SppCallback sppCallback) {
        listenerRegistry.addListener(key, sppCallback);
    }

    @Override
    public synchronized int close() {
        logger.d(TAG, "function = close()");
        synchronized (this.lock) {
            stopConnectedThread();
            int isOk = disconnectSocket();
            return isOk;
        }
    }

    @Override
    public void destroy() {
        logger.d(TAG, "function = destroy()");
        try {
            this.context.unregisterReceiver(this.a2dpReceiver);
        } catch (Exception ex) {
            logger.e(ex);
        }
        stopCheckConnectable();
        stopStableConnectionTimer();
        if (null != bluetoothAdapter && null != a2dpProfile) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
            a2dpProfile = null;
        }
        listenerRegistry.clearListeners();
        close();
    }

    /**
     * Called on the main thread from the broadcast receiver or from checkA2dpState2. It acts only
     * while a check timer exists: it stops the timer, then posts to the main looper, after
     * reconnectDelayMs, the connectable notice and the start of the stability timer.
     * Once the timer is stopped, further calls do nothing, so repeated A2DP connected
     * events produce one notice.
     */
    void onA2dpConnected() {
        logger.d(TAG, "function = doPostActionOfA2dpConnected()");
        boolean needToNotifyConnectable = false;
        synchronized (this.lock) {
            if (null != this.connectTimer) {
                stopCheckConnectable();
                needToNotifyConnectable = true;
            }
        }
        if (needToNotifyConnectable) {
            logger.d(TAG, "variable = " + "DELAY_MS_TO_NOTIFY_CONNECTABLE: " + reconnectDelayMs);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listenerRegistry.notifyConnectable();
                    startStableConnectionTimer();
                }
            }, reconnectDelayMs);
        }
    }

    @Override
    public int connect() {
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceParams.getAddress());
        if (null == device) {
            logger.e(TAG, "error = Device not found.");
            return 2003;
        } else {
            if (this.isConnected()) return initSession(device);
            else logger.e(TAG, "error = device not connected.");
        }
        return 2003;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Server side: blocks in accept() until a peer connects to a record with the given UUID. On
     * success it takes the streams, starts the reader thread with no address and posts
     * notifyConnected. It returns false if the adapter is disabled or if any step throws. Only an
     * IOException also triggers close().
     */
    public boolean acceptConnection(UUID mSppUuid) {
        logger.d(TAG, "state = start socket server listen...");
        if (!bluetoothAdapter.isEnabled())
            return false;
        try {
            serverSocket = listenServerSocket("SPP_Server", mSppUuid);
            socket = serverSocket.accept();
            serverSocket.close();
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            connected = true;
            logger.d(TAG, "variable = mIsConnectOK true");
            startConnectedThread(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listenerRegistry.notifyConnected();
                }
            });
            return true;
        } catch (IOException e) {
            logger.e(e);
            close();
        } catch (Exception e) {
            logger.e(e);
        }
        return false;
    }

    @Override
    public synchronized int open(LinkParam connectionParam) {
        super.open(connectionParam);
        logger.d(TAG, "function = open: " + connectionParam.getAddress());
        this.deviceParams = (BrEdrLinkParam) connectionParam;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || connectionParam.getAddress() == null) {
            logger.e(TAG, "error = BluetoothAdapter not initialized or invalid parameter.");
            return 2002;
        }
        if (!bluetoothAdapter.isEnabled()) {
            logger.e(TAG, "error = mBluetoothAdapter is not enable.");
            return 2002;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(connectionParam.getAddress());
        if (device == null) {
            logger.e(TAG, "error = Device not found.");
            return 2002;
        } else {
            return this.connectSocket(device);
        }
    }

    public void removeListener(String key) {
        listenerRegistry.removeListener(key);
    }

    @Override
    public void setReconnectParam(int periodMS, int maxLoopCount, int reconnectDelayMS) {
        logger.d(TAG, "function = setReconnectParam, variable = " + "periodMS: " + periodMS + "; " +
                "maxLoopCount: " + maxLoopCount + "; " + "reconnectDelayMS: " + reconnectDelayMS);
        this.periodMs = periodMS;
        this.maxErrorCount = maxLoopCount;
        this.reconnectDelayMs = reconnectDelayMS;
    }

    /**
     * Cancels any previous reader first, so only one loop reads the stream. deviceAddress is only
     * stored on the thread; the loop never reads it.
     */
    public void startConnectedThread(String deviceAddress) {
        this.stopConnectedThread();
        this.connectedThread = new ConnectedThread();
        this.connectedThread.deviceAddress = deviceAddress;
        this.connectedThread.start();
    }

    @Override
    public void startCheckConnectable() {
        logger.d(TAG, "function = startCheckConnectable");
        synchronized (this.lock) {
            if (null != this.connectTimer) {
                this.connectTimer.cancel();
                this.connectTimer = null;
            }
            if (null != this.connectTask) {
                this.connectTask.cancel();
                this.connectTask = null;
            }
            if (null != this.stableTimer) {
                logger.d(TAG, "variable = mConnectionErrorCounter: " + errorCounter);

                ++this.errorCounter;
            }
            if (this.errorCounter < this.maxErrorCount) {
                listenerRegistry.notifyCheckConnectableStarted();
                this.connectTask = new CheckConnectableTask();
                this.connectTimer = new Timer();
                this.connectTimer.schedule(this.connectTask, periodMs, periodMs);
            } else {
                listenerRegistry.notifyError(2002);
                this.errorCounter = 0;
            }
        }
    }

    /**
     * Fires once after two check periods, 12000 ms by default. If nothing restarts it in that
     * window, the error counter is cleared. The timer is a daemon, so it does not keep the process
     * alive.
     */
    void startStableConnectionTimer() {
        logger.d(TAG, "function = startStableConnectionTimer");
        synchronized (this.lock) {
            this.stopStableConnectionTimer();
            this.stableTimer = new Timer(true);
            this.stableTask = new StableConnectionTask();
            this.stableTimer.schedule(this.stableTask, this.periodMs * 2);
        }
    }

    @Override
    public void stopCheckConnectable() {
        logger.d(TAG, "function = stopCheckConnectable()");
        synchronized (this.lock) {
            if (null != this.connectTimer) {
                this.connectTimer.cancel();
                this.connectTimer = null;
            }
            if (null != this.connectTask) {
                this.connectTask.cancel();
                this.connectTask = null;
            }
        }
    }

    /**
     * Only clears the running flag. The thread exits once its current blocking read returns or
     * throws.
     */
    public void stopConnectedThread() {
        if (null != this.connectedThread) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }
    }

    @Override
    public int write(byte[] data) {
        synchronized (this.lock) {
            try {
                logger.d(TAG, "write = " + ByteUtils.toHex(data));
                outputStream.write(data);
                return 0;
            } catch (Exception ex) {
                logger.e(ex);
                return 1;
            }
        }
    }

    /**
     * Closing the server socket unblocks a pending accept(). notifyDisconnected is posted even if
     * closing failed, so listeners can receive two disconnect notices when close() already posted
     * one.
     */
    public void abortServerListen() {
        try {
            this.close();
            this.serverSocket.close();
            Thread.sleep(10);
        } catch (Exception ex) {
            logger.e(ex);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listenerRegistry.notifyDisconnected();
            }
        });
    }

    void stopStableConnectionTimer() {
        logger.d(TAG, "function = stopStableConnectionTimer");
        synchronized (this.lock) {
            if (null != this.stableTimer) {
                this.stableTimer.cancel();
                this.stableTimer = null;
            }
            if (null != this.stableTask) {
                this.stableTask.cancel();
                this.stableTask = null;
            }
        }
    }

    /**
     * Receives the proxy requested by CheckConnectableTask, stores it in the static field and
     * checks the device state at once. That check closes the proxy again.
     */
    class A2dpServiceListener implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            logger.d(TAG, "function = onServiceConnected, variable = " + "profile is " + profile);
            if (profile == BluetoothProfile.A2DP) {
                a2dpProfile = (BluetoothA2dp) proxy;
                checkA2dpState2(deviceParams.getAddress());
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            logger.d(TAG, "function = onServiceDisconnected, variable = " + "profile is " + profile);
            if (profile == BluetoothProfile.A2DP) {
                a2dpProfile = null;
            }
        }
    }

    /**
     * Runs on the Timer thread each period. It returns without counting while the adapter is off,
     * and reports 2002 and stops once the counter reaches the limit. Otherwise it counts the tick
     * and either requests a proxy or reuses the cached one. With defaults and no other increments,
     * the error comes after 40 ticks of 6 s, about 240 s.
     */
    class CheckConnectableTask extends TimerTask {
        @Override
        public void run() {
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) return;
            logger.d(TAG, "variable = PERIOD_MS_TO_CHECK_PROFILE: " + periodMs);
            logger.d(TAG, "variable = MAX_COUNT_OF_PROFILE_CHECK: " + maxErrorCount);
            logger.d(TAG, "variable = mConnectionErrorCounter: " + errorCounter);
            synchronized (lock) {
                if (errorCounter >= maxErrorCount) {
                    logger.d(TAG, "state = Check Connectable Timeout!!");
                    stopCheckConnectable();
                    listenerRegistry.notifyError(2002);
                    errorCounter = 0;
                    return;
                }
            }
            String mode = "";
            switch (bluetoothAdapter.getScanMode()) {
                case BluetoothAdapter.SCAN_MODE_NONE:
                    mode = "SCAN_MODE_NONE";
                    break;
                case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                    mode = "SCAN_MODE_CONNECTABLE";
                    break;
                case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                    mode = "SCAN_MODE_CONNECTABLE_DISCOVERABLE";
                    break;
            }
            logger.d(TAG, "variable = BluetoothAdapter scanMode: " + mode);
            synchronized (lock) {
                ++errorCounter;
            }
            if (a2dpProfile == null) {
                logger.d(TAG, "state = getProfileProxy: A2DP");
                profileListener = new A2dpServiceListener();
                bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP);
            } else {
                checkA2dpState2(deviceParams.getAddress());
            }
        }
    }

    /**
     * Runs once a connection has stayed up for two periods. It resets the counter and releases the
     * timer, so startCheckConnectable() stops counting restarts as errors.
     */
    class StableConnectionTask extends TimerTask {
        @Override
        public void run() {
            synchronized (lock) {
                errorCounter = 0;
                stableTimer.cancel();
                stableTimer = null;
            }
        }
    }

    /**
     * Calls readData() repeatedly while running. An IOException closes the connection and ends the
     * thread; any other exception is logged and the loop continues. While socket is null, the loop
     * keeps iterating without reading.
     */
    private class ConnectedThread extends Thread {
        private volatile boolean running = true;
        public String deviceAddress;

        public ConnectedThread() {
        }

        public void cancel() {
            this.running = false;
            logger.d(TAG, "state = ConnectedThread cancel");
        }

        @Override
        public void run() {
            logger.d(TAG, "state = ConnectedThread running");
            while (this.running) {
                try {
                    if (null != socket)
                        readData();

                    continue;
                } catch (IOException e) {
                    logger.d(TAG, "state = Connected thread IO exec: " +
                            (this.running ? e.getMessage() : e.getMessage() + "--by user"));
                    close();
                    return;
                } catch (IndexOutOfBoundsException e) {
                    logger.e(e);
                    e.printStackTrace();
                    continue;
                } catch (Exception e) {
                    logger.e(e);
                    e.printStackTrace();
                    continue;
                }
            }
            logger.d(TAG, "state = ConnectedThread closed");
        }
    }
}
