/*
 * Drives a Bluetooth LE GATT connection to one target device by running every GATT operation
 * through a single serial task queue. Public wrappers such as open, init, write and
 * readCharacteristic only enqueue a GattTask; runNextTask polls one task, execTask starts it and
 * arms a per-task timeout, and the matching BluetoothGattCallback method posts runNextTask to the
 * main looper once the stack reports completion, retrying a failed task until its retry limit. The
 * queue, currentTask and the task timer are guarded by lock, while connected and scanning are
 * volatile flags read from stack, timer and main threads. Callers open, wait for the connected
 * event, then call init, which queues service discovery, optional priority and MTU, and the Tx/Rx
 * setup that write depends on.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.physical.PhysicalLink;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import constants.GattConstants;
import util.ByteUtils;

public class GattPhysicalLink extends PhysicalLink {
    private static final String TAG = "LorvevelGATT";

    /**
     * Filled at construction and fetched again in open, which rejects the request when no adapter
     * exists.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothLeScanner leScanner;
    BluetoothManager bluetoothManager;

    GattLinkParam linkParam;
    BluetoothGatt gatt;
    /**
     * Set only from connection-state callbacks, closeGatt or the constructor; every public wrapper
     * checks it before enqueueing, so a task is never queued while it is false.
     */
    volatile boolean connected = false;
    volatile boolean scanning = false;

    /**
     * Guards taskQueue, currentTask and the task timer; it is a different monitor from the
     * synchronized public methods (this) and the synchronized callbacks (the callback object), so
     * those do not exclude each other.
     */
    private Object lock = new Object();

    /**
     * Completion callbacks arrive on a binder thread, so advancing the queue is posted here to run
     * runNextTask on the main thread instead of inside the callback.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private GattEventDispatcher eventDispatcher = new GattEventDispatcher();

    /**
     * Pending operations in submission order; only the head is in flight, because the GATT client
     * accepts one outstanding request at a time.
     */
    private ConcurrentLinkedQueue<GattTask> taskQueue = new ConcurrentLinkedQueue<>();
    /**
     * The in-flight task; null means the queue is idle and the next enqueueTask starts work
     * immediately. It stays set after a task finishes until runNextTask polls the next one.
     */
    private GattTask currentTask = null;
    private Timer taskTimer = null;
    private TimerTask taskTimeoutTask = null;
    private Timer scanTimer = null;
    private TimerTask scanTimeoutTask = null;

    /**
     * 4 * 60 * 1000 = 240000 ms; setReconnectParam replaces it with periodMS times maxLoopCount.
     */
    private int scanTimeoutMs = (int)4 * 60 * 1000; //4 mins
    /**
     * Delay between a scan match and the connectable event; setReconnectParam overrides the 2000
     * ms default.
     */
    private int notifyDelayMs = 2000;

    /**
     * Found by GattInitThread during the INITIALIZE_TXRX task; write sends through
     * txCharacteristic, so it stays null until init has completed.
     */
    BluetoothGattCharacteristic txCharacteristic = null;
    BluetoothGattCharacteristic rxCharacteristic = null;

    Context context;

    public GattPhysicalLink(Context context) {
        this.context = context;

        bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /**
     * Wraps a GATT client that was opened elsewhere; connected is taken from the BluetoothManager
     * GATT state, so if that is STATE_CONNECTED the wrappers accept tasks at once. linkParam is
     * still null here and must be set with setLinkParam before any wrapper or callback reads its
     * address.
     */
    public GattPhysicalLink(Context context, BluetoothGatt gatt) {
        this.context = context;

        bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.gatt = gatt;

        int connectionState = bluetoothManager.getConnectionState(gatt.getDevice(), BluetoothProfile.GATT);
        if(connectionState == BluetoothProfile.STATE_CONNECTED) {
            connected = true;
        }
    }

    /**
     * Ends the current task and starts the next: it cancels the pending timeout, polls the queue
     * into currentTask and executes it. An empty queue leaves currentTask null so enqueueTask
     * restarts things. If execTask fails, the failure is reported but the task timer execTask
     * armed stays scheduled, so TaskTimeoutTask later moves the queue on.
     */
    private void runNextTask() {
        logger.d(TAG, "function = runNextTask()");
        synchronized (lock) {
            if (taskTimer != null) {
                taskTimer.cancel();
                taskTimer = null;
            }
            if (taskTimeoutTask != null) {
                taskTimeoutTask.cancel();
                taskTimeoutTask = null;
            }

            currentTask = taskQueue.poll();
            if(currentTask == null) {
                logger.d(TAG, "state = TaskQueue is empty!");
                return;
            }

            GattTask task = currentTask;
            if(!execTask(task)) {
                logger.e(TAG, "error = Failed in execTask: " + task.getType().name());
                eventDispatcher.notifyTaskFailed(gatt, task.getType().toString(), -1);
            }
        }
    }

    /**
     * Re-runs currentTask while its retry count differs from its maximum, incrementing first; with
     * a maximum of 2 the task runs once plus two retries, then the third failure falls through. On
     * giving up it cancels the timeout and returns false, leaving currentTask set so the caller
     * can still report its type.
     */
    private boolean retryCurrentTask() {
        synchronized (lock) {
            if (currentTask != null) {
                if (currentTask.getRetryCount() != currentTask.getMaxRetryCount()) {
                    currentTask.setRetryCount(currentTask.getRetryCount() + 1);
                    logger.d(TAG, "state = " + currentTask.getType().name() + " retry count= " + currentTask.getRetryCount());
                    // execTask re-arms the timeout, so each retry gets a full timeout period.
                    return execTask(currentTask);
                }
            }

            if (taskTimer != null) {
                taskTimer.cancel();
                taskTimer = null;
            }
            if (taskTimeoutTask != null) {
                taskTimeoutTask.cancel();
                taskTimeoutTask = null;
            }
            return false;
        }
    }

    /**
     * Toggles scanning only on a real change: enable while idle starts a delayed scan, disable
     * while scanning stops it and its timeout; repeat calls in the same direction do nothing.
     * scanning is set before the delayed start, so a stop arriving inside the 100 ms window clears
     * the flag and calls stopLeScan before the scan has begun, and the delayed start then does
     * nothing.
     */
    private void updateLeScan(boolean enable) {
        if (enable && !scanning) {
            scanning = true;
            logger.d(TAG, "variable = TIMEOUT_MS_OF_BLE_SCAN: " + scanTimeoutMs);

            // Start the LE scan on the main looper after 100 ms
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!scanning) {
                        return;
                    }
                    try {
                        logger.d(TAG, "state = startLeScan");
                        bluetoothAdapter.startLeScan(leScanCallback);
                        // The scan watchdog starts only once startLeScan has been called; when it
                        // fires after scanTimeoutMs, ScanTimeoutTask stops the scan and reports an
                        // error.
                        scanTimer = new Timer();
                        scanTimeoutTask = new ScanTimeoutTask();
                        scanTimer.schedule(scanTimeoutTask, scanTimeoutMs);
                        eventDispatcher.notifyScanStarted();
                    }catch(Exception ex){
                        logger.e(ex);
                        scanning = false;
                        eventDispatcher.notifyError(null, "SCAN", 3001);
                    }
                }
            }, 100);

        } else if (!enable && scanning) {
            // Cancelling both the Timer and its task keeps a stale timeout from reporting an error
            // after the scan was stopped on purpose.
            scanning = false;
            if (scanTimer != null) {
                scanTimer.cancel();
                scanTimer = null;
            }
            if(scanTimeoutTask != null){
                scanTimeoutTask.cancel();
                scanTimeoutTask = null;
            }

            logger.d(TAG, "state = stopLeScan");
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * Queues the task and, when nothing is in flight, starts it immediately under lock;
     * runNextTask takes the same lock again, which Java allows because monitors are reentrant.
     * Otherwise it waits until the current task's completion callback or timeout calls
     * runNextTask.
     */
    private void enqueueTask(GattTask task) {
        synchronized (lock) {
            taskQueue.offer(task);

            if(currentTask == null) {
                runNextTask();
            }
        }
    }

    /**
     * Tears down the client and drops all pending work: the timeout is cancelled, the GATT client
     * is disconnected and closed, a link still marked connected is reported disconnected (closing
     * the client ends its callbacks), and both currentTask and the queue are cleared, so tasks
     * queued before a failure are never run. It is called from error paths, timeouts and
     * disconnection.
     */
    private void closeGatt() {
        logger.d(TAG, "function = closeGatt()");
        synchronized (lock) {
            if (taskTimer != null) {
                taskTimer.cancel();
                taskTimer = null;
            }
            if (taskTimeoutTask != null) {
                taskTimeoutTask.cancel();
                taskTimeoutTask = null;
            }

            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                if (connected) {
                    connected = false;
                    eventDispatcher.notifyDisconnected(gatt);
                }
                gatt = null;
            }

            currentTask = null;
            taskQueue.clear();
        }
    }

    /**
     * Stack events for the connection opened in doConnect; each handler ignores devices other than
     * linkParam's address (compared ignoring case), and on success posts runNextTask only when
     * currentTask is of the type that handler completes, so unrelated events do not advance the
     * queue.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Last state reported by the stack, kept so a repeated report of the same state can be
        // ignored.
        private int connectionState = BluetoothProfile.STATE_DISCONNECTED;

        @Override
        public synchronized void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Notifications are only forwarded for the target device; they never touch the queue
            // because they are not replies to a task.
            String bdAddr = gatt.getDevice().getAddress();
            if(!bdAddr.equalsIgnoreCase(linkParam.getAddress())) {
                return;
            }
            String btName = gatt.getDevice().getName();
            logger.d(TAG, "function = " + btName + "(" + bdAddr + ")" + ": onCharacteristicChanged: characteristic UUID: " + characteristic.getUuid().toString());

            logger.d(TAG, "recv = " + ByteUtils.bytesToHexString(characteristic.getValue()));

            eventDispatcher.notifyCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public synchronized void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            String bdAddr = gatt.getDevice().getAddress();
            if(!bdAddr.equalsIgnoreCase(linkParam.getAddress())) {
                return;
            }
            String btName = gatt.getDevice().getName();
            logger.d(TAG, "function = " + btName + "(" + bdAddr + ")" + ": onCharacteristicRead: status: " + status + "; characteristic UUID: " + characteristic.getUuid().toString());

            // A failed read is retried first; only after retries are exhausted is the link closed.
            // The error is reported before closeGatt, which clears currentTask.
            if(status != BluetoothGatt.GATT_SUCCESS) {
                if(!retryCurrentTask()) {
                    if(currentTask != null) {
                        eventDispatcher.notifyError(gatt, currentTask.getType().toString(), status);
                    }
                    closeGatt();
                }
                return;
            }

            // A successful read delivers its value through the same characteristic-changed event
            // as notifications, then advances the queue.
            if(currentTask != null) {
                if (currentTask.getType() == GattTask.TaskType.READ_CHARACTERISTIC) {
                    eventDispatcher.notifyCharacteristicChanged(gatt, characteristic);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            runNextTask();
                        }
                    });
                }
            }
        }

        @Override
        public synchronized void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            String bdAddr = gatt.getDevice().getAddress();
            if(!bdAddr.equalsIgnoreCase(linkParam.getAddress())) {
                return;
            }
            String btName = gatt.getDevice().getName();
            logger.d(TAG, "function = " + btName + "(" + bdAddr + ")" + ": onCharacteristicWrite: status: " + status + "; characteristic UUID: " + characteristic.getUuid().toString());

            // Same retry-then-close handling as reads; a write completes only a
            // WRITE_CHARACTERISTIC task.
            if(status != BluetoothGatt.GATT_SUCCESS) {
                if(!retryCurrentTask()) {
                    if (currentTask != null) {
                        eventDispatcher.notifyError(gatt, currentTask.getType().toString(), status);
                    }
                    closeGatt();
                }
                return;
            }

            if(currentTask != null) {
                if (currentTask.getType() == GattTask.TaskType.WRITE_CHARACTERISTIC) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            runNextTask();
                        }
                    });
                }
            }
        }

        @Override
        public synchronized void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            String bdAddr = gatt.getDevice().getAddress();
            if(!bdAddr.equalsIgnoreCase(linkParam.getAddress())) {
                logger.d(TAG, "state = skip! target BDA: " + linkParam.getAddress());
                return;
            }
            String btName = gatt.getDevice().getName();
            logger.d(TAG, "function = " + btName + "(" + bdAddr + ")" + ": onConnectionStateChange: status: " + status + "; newState: " + newState);

            // A non-success status marks the link down and retries the current task, which for
            // CONNECT issues connectGatt again. If retries are exhausted, the error is reported
            // while currentTask is still set, then the client is closed and a disconnect event is
            // sent only when the reported state is disconnected.
            if(status != BluetoothGatt.GATT_SUCCESS) {
                logger.d(TAG, "state = status is not GATT_SUCCESS");
                this.connectionState = newState;
                connected = false ;
                if(!retryCurrentTask()) {
                    logger.d(TAG, "state = failed to retry");
                    if(currentTask != null) {
                        eventDispatcher.notifyError(gatt, currentTask.getType().toString(), status);
                    }
                    closeGatt();
                    if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                        eventDispatcher.notifyDisconnected(gatt);
                    }
                }else{
                    logger.d(TAG, "state = retry");
                }
                return;
            }

            // The stack can repeat a state; without this check a second connected report would
            // raise a second connected event.
            if (connectionState == newState) {
                logger.d(TAG, "state = currentState is newState");
                return;
            }

            this.connectionState = newState;

            // A clean disconnect closes the client, which also discards any queued tasks, before
            // listeners hear about it.
            if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                logger.d(TAG, "state = new State is STATE_DISCONNECTED");
                connected = false;
                closeGatt();
                eventDispatcher.notifyDisconnected(gatt);
            }else if(newState == BluetoothProfile.STATE_CONNECTED) {
                logger.d(TAG, "state = new State is STATE_CONNECTED");
                connected = true;
                eventDispatcher.notifyConnected(gatt);
                // currentTask is the CONNECT task here; posting runNextTask ends it and starts
                // whatever was queued behind it.
                if(currentTask != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            runNextTask();
                        }
                    });
                }
            }
        }

        @Override
        public synchronized void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            String bdAddr = gatt.getDevice().getAddress();
            if(!bdAddr.equalsIgnoreCase(linkParam.getAddress())) {
                return;
            }
            String btName = gatt.getDevice().getName();
            logger.d(TAG, "function = " + btName + "(" + bdAddr + ")" + ": onDescriptorWrite: status: " + status + "; descriptor UUID: " + descriptor.getUuid().toString());

            // GATT_INVALID_ATTRIBUTE_LENGTH is counted as success along with GATT_SUCCESS, so such
            // a write still completes the task.
            if(status != BluetoothGatt.GATT_SUCCESS && status != BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH) {
                if(!retryCurrentTask()) {
                    if (currentTask != null) {
                        eventDispatcher.notifyError(gatt, currentTask.getType().toString(), status);
                    }
                    closeGatt();
                }
                return;
            }

            if(currentTask != null) {
                // During INITIALIZE_TXRX the descriptor write comes from GattInitThread calling
                // doSetNotification directly, so this completion is reported as Tx/Rx initialized;
                // any other task here is taken as SET_NOTIFICATION and reads its notification
                // arguments.
                if(currentTask.getType() == GattTask.TaskType.INITIALIZE_TXRX) {
                    eventDispatcher.notifyTxRxInitialized(gatt);
                }else{
                    eventDispatcher.notifyNotificationSet(gatt, currentTask.getNotificationArgs().getCharacteristic(), currentTask.getNotificationArgs().isEnabled(), status);
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        runNextTask();
                    }
                });
            }
        }

        @Override
        public synchronized void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            String bdAddr = gatt.getDevice().getAddress();
            if(!bdAddr.equalsIgnoreCase(linkParam.getAddress())) {
                return;
            }
            String btName = gatt.getDevice().getName();
            logger.d(TAG, "function = " + btName + "(" + bdAddr + ")" + ": onMtuChanged: status: " + status + "; mtu: " + mtu);

            if(status != BluetoothGatt.GATT_SUCCESS) {
                if(!retryCurrentTask()) {
                    if (currentTask != null) {
                        eventDispatcher.notifyError(gatt, currentTask.getType().toString(), status);
                    }
                    closeGatt();
                }
                return;
            }

            // The new MTU is reported for any successful change, but only a SET_MTU task is
            // advanced by it.
            eventDispatcher.notifyMtuChanged(gatt, mtu, status);

            if(currentTask != null) {
                if(currentTask.getType() == GattTask.TaskType.SET_MTU) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            runNextTask();
                        }
                    });
                }
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            String bdAddr = gatt.getDevice().getAddress();
            if(!bdAddr.equalsIgnoreCase(linkParam.getAddress())) {
                logger.d(TAG, "state = skip! target BDA: " + linkParam.getAddress());
                return;
            }
            String btName = gatt.getDevice().getName();
            logger.d(TAG, "function = " + btName + "(" + bdAddr + ")" + ": onReadRemoteRssi: status: " + status + "; rssi: " + rssi);

            // Unlike the other failure paths, an RSSI read that fails for good does not close the
            // link; it reports the error and moves the queue on.
            if(status != BluetoothGatt.GATT_SUCCESS) {
                if(!retryCurrentTask()) {
                    if(currentTask != null) {
                        eventDispatcher.notifyError(gatt, currentTask.getType().toString(), status);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            runNextTask();
                        }
                    });
                }
                return;
            }

            eventDispatcher.notifyRemoteRssiRead(gatt, rssi, status);

            if(currentTask != null) {
                if (currentTask.getType() == GattTask.TaskType.READ_REMOTE_RSSI) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            runNextTask();
                        }
                    });
                }
            }
        }

        @Override
        public synchronized void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            String bdAddr = gatt.getDevice().getAddress();
            if(!bdAddr.equalsIgnoreCase(linkParam.getAddress())) {
                return;
            }
            String btName = gatt.getDevice().getName();
            logger.d(TAG, "function = " + btName + "(" + bdAddr + ")" + ": onServicesDiscovered: status: " + status);

            if(status != BluetoothGatt.GATT_SUCCESS) {
                if(!retryCurrentTask()) {
                    if (currentTask != null) {
                        eventDispatcher.notifyError(gatt, currentTask.getType().toString(), status);
                    }
                    closeGatt();
                }
                return;
            }

            // Discovery results go to listeners before the queue moves on, so the following
            // INITIALIZE_TXRX task sees the discovered services.
            eventDispatcher.notifyServicesDiscovered(gatt, status);

            if(currentTask != null) {
                if (currentTask.getType() == GattTask.TaskType.DISCOVER_SERVICES) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            runNextTask();
                        }
                    });
                }
            }
        }
    };

    /**
     * Legacy scan callback passed to startLeScan; a device counts as the target when its address
     * equals linkParam's address exactly (case-sensitive) or its raw scan record matches
     * linkParam's byte for byte.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if(device.getName() == null) {
                logger.d(TAG, "state = Scanned LE Device: Unknown device: " + device.getAddress());
            }else {
                logger.d(TAG, "state = Scanned LE Device: " + device.getName() + "; " + device.getAddress());
            }

            boolean isFound = false;
            if(device.getAddress().equals(linkParam.getAddress())) {
                isFound = true;
            }
            if (Arrays.equals(scanRecord, linkParam.getScanRecord())) {
                isFound = true;
            }

            if(isFound) {
                notifyConnectable(device);
            }
        }
    };
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            logger.e(TAG, "function = onScanFailed(): errorCode: " + errorCode);

            scanning = false;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            logger.d(TAG, "function = onScanResult(): callbackType: " + callbackType);
            if(callbackType == ScanSettings.CALLBACK_TYPE_MATCH_LOST) {
                return;
            }

            BluetoothDevice device = result.getDevice();
            if(device.getAddress().equals(linkParam.getAddress())) {
                notifyConnectable(device);
            }
        }
    };

    /**
     * Runs on the Timer thread after scanTimeoutMs with no match; it stops the scan and reports a
     * SCAN error with a null GATT client.
     */
    class ScanTimeoutTask extends TimerTask{
        @Override
        public void run() {
            stopScan();
            eventDispatcher.notifyError(null, "SCAN", 3001);
        }
    }

    /**
     * Watchdog armed by execTask for each task. A timed-out CONNECT reports an error and closes
     * the client, which clears the queue, so nothing runs after it. Any other timed-out task is
     * reported as failed with its timeout value and the queue moves on to the next task.
     */
    class TaskTimeoutTask extends TimerTask{
        @Override
        public void run() {
            synchronized (lock) {
                if (currentTask != null) {
                    if(currentTask.getType() == GattTask.TaskType.CONNECT) {
                        eventDispatcher.notifyError(currentTask.getGatt(), currentTask.getType().toString(), 3001);
                        closeGatt();
                        return;
                    }
                    eventDispatcher.notifyTaskFailed(currentTask.getGatt(), currentTask.getType().toString(), currentTask.getTimeoutMs());
                }

                runNextTask();
            }
        }
    }

    /**
     * Runs the INITIALIZE_TXRX work off the calling thread: it locates the Tx and Rx
     * characteristics in the service list and enables notifications on Rx.
     */
    class GattInitThread extends Thread {
        final List<BluetoothGattService> services;

        public GattInitThread(final List<BluetoothGattService> services) {
            this.services = services;
        }

        /**
         * Scans only the service whose UUID matches linkParam's service UUID and stores any Tx and
         * Rx characteristics found in the shared fields; it returns true only when both were seen.
         */
        private boolean isTxRxCharFound(final List<BluetoothGattService> gattServices) {
            boolean isTxCharFound = false;
            boolean isRxCharFound = false;
            for (final BluetoothGattService gattService : gattServices) {
                if (gattService.getUuid().equals(linkParam.getServiceUuid())) {
                    for (final BluetoothGattCharacteristic gattChar : gattService.getCharacteristics()) {
                        UUID charUUID = gattChar.getUuid();
                        if (charUUID.equals(linkParam.getTxCharUuid())) {
                            isTxCharFound = true;
                            logger.d(TAG, "state = Tx Characteristic found");
                            txCharacteristic = gattChar;
                        } else if (charUUID.equals(linkParam.getRxCharUuid())) {
                            isRxCharFound = true;
                            logger.d(TAG, "state = Rx Characteristic found");
                            rxCharacteristic = gattChar;
                        }
                    }
                }
            }
            return (isTxCharFound == true && isRxCharFound == true);
        }

        @Override
        public void run() {
            logger.d(TAG, "state = GattInitThread is running");

            boolean isSucceed = false;
            if ((isSucceed = isTxRxCharFound(services)) == true) {
                // Rx must support notify, since incoming data arrives as notifications on it.
                if ((rxCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    // Called directly rather than queued, so the INITIALIZE_TXRX task stays
                    // current until onDescriptorWrite posts runNextTask.
                    isSucceed = doSetNotification(new NotificationArgs(gatt, rxCharacteristic, true));
                } else {
                    logger.e(TAG, "error = Cannot find PROPERTY_NOTIFY");
                    isSucceed = false;
                }

                if (!isSucceed) {
                    logger.e(TAG, "error = failed in setNotification");
                    eventDispatcher.notifyError(gatt, null, 3010);
                }
            } else {
                logger.e(TAG, "error = failed in isTxRxCharcFound");
                eventDispatcher.notifyError(gatt, null, 3010);
                // closeGatt clears currentTask and the queue, so the runNextTask posted below
                // finds nothing left to run.
                closeGatt();
            }

            // On failure no descriptor write is pending to advance the queue, so it is moved on
            // here.
            if (!isSucceed) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        runNextTask();
                    }
                });
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //           do gatt operations
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    private int doConnect(ConnectArgs args) {
        // Starts a connection and returns 0 once connectGatt hands back a client; completion comes
        // later through onConnectionStateChange. A null client returns 3001.
        logger.d(TAG, "function = doConnect: " + args.getDevice().getAddress());
        logger.d(TAG, "Transport: " + args.getTransport());

        // Any running scan is stopped before connecting.
        stopScan();

        // autoConnect is false, so this is a direct connection attempt, bounded by the CONNECT
        // task's timeout.
        if (gatt != null) {
            gatt.close();
        }
        gatt = args.getDevice().connectGatt(context, false, gattCallback, args.getTransport());
        if(gatt == null) {
            logger.e(TAG, "error = connectGatt return null");
            return 3001;
        }

        return 0;
    }

    /**
     * Requests a disconnect without closing; onConnectionStateChange then closes the client and
     * clears the queue. A null client is not an error and returns 0.
     */
    private int doDisconnect(BluetoothGatt gatt) {
        if(gatt != null) {
            logger.d(TAG, "state = Trying to disconnect gatt: " + gatt.getDevice().getAddress());
            gatt.disconnect();
        }
        return 0;
    }

    /**
     * Returns 3002 when there is no client or the link is down, and 3011 when the stack refuses to
     * start discovery; a 0 result means onServicesDiscovered will complete the task.
     */
    private int doDiscoverServices() {
        logger.d(TAG, "function = doDiscoverServices()");
        if(this.gatt == null) {
            logger.e(TAG, "error = gatt is null");
            return 3002;
        }

        if(!isConnected()) {
            logger.e(TAG, "error = gatt is not connected");
            return 3002;
        }

        logger.d(TAG, "state = discoverServices: " + this.gatt.getDevice().getAddress());
        if (gatt.discoverServices() == false) {
            return 3011;
        }

        return 0;
    }

    /**
     * Hands the services cached by the last discovery to GattInitThread and returns 0 at once; the
     * task completes from the thread's descriptor write or failure path.
     */
    private int doInitializeTxRx(BluetoothGatt gatt, GattLinkParam linkParam) {
        logger.d(TAG, "function = doInitializeTxRx()");
        if (gatt != null) {
            logger.d(TAG, "variable = BDA: " + gatt.getDevice().getAddress());

            GattInitThread initThread = new GattInitThread(this.gatt.getServices());
            initThread.start();
        }

        return 0;
    }

    /**
     * Returns the stack's acceptance of the read; the value itself arrives in
     * onCharacteristicRead.
     */
    private boolean doReadCharacteristic(ReadCharacteristicArgs args) {
        logger.d(TAG, "function = doReadCharacteristic()");

        if(!isConnected()) {
            logger.e(TAG, "error = GATT is not connected");
            return false;
        }

        BluetoothGattCharacteristic characteristic = args.getCharacteristic();
        return gatt.readCharacteristic(characteristic);
    }

    /**
     * Returns true once the link is up, whatever readRemoteRssi returns; the task completes in
     * onReadRemoteRssi or by timeout.
     */
    private boolean doReadRemoteRssi() {
        logger.d(TAG, "function = doReadRemoteRssi()");

        if(!isConnected()) {
            logger.e(TAG, "error = GATT is not connected");
            return false;
        }

        gatt.readRemoteRssi();

        return true;
    }

    /**
     * Priority changes have no completion callback, so the queue is advanced here right after the
     * request is made.
     */
    private boolean doSetConnectionPriority(ConnectionPriorityArgs args) {
        logger.d(TAG, "function = doSetConnectionPriority()");

        if(!isConnected()) {
            logger.e(TAG, "error = GATT is not connected");
            return false;
        }

        gatt.requestConnectionPriority(args.getPriority());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                runNextTask();
            }
        });
        return true;
    }

    /**
     * Returns true once the link is up, whatever requestMtu returns; onMtuChanged completes the
     * task.
     */
    private boolean doSetMtu(MtuArgs args) {
        logger.d(TAG, "function = doSetMTU()");

        if(!isConnected()) {
            logger.e(TAG, "error = GATT is not connected");
            return false;
        }

        gatt.requestMtu(args.getMtu());
        return true;
    }

    /**
     * Enables or disables notifications in two steps: local delivery through
     * setCharacteristicNotification, then writing the enable or disable value to the Client
     * Characteristic Configuration descriptor so the device starts or stops sending. A missing
     * descriptor fails the call before anything is written.
     */
    private boolean doSetNotification(NotificationArgs args) {
        logger.d(TAG, "function = doSetNotification()");

        if(!isConnected()) {
            logger.e(TAG, "error = GATT is not connected");
            return false;
        }

        if(!gatt.setCharacteristicNotification(args.getCharacteristic(), args.isEnabled())) {
            logger.e(TAG, "error = setCharacteristicNotification return false");
            return false;
        }

        BluetoothGattDescriptor descriptor = args.getCharacteristic().getDescriptor(GattConstants.CLIENT_CHARACTERISTIC_CONFIG_UUID);
        if (descriptor == null) {
            logger.e(TAG, "error = getDescriptor return null");
            return false;
        }

        byte[] data = args.isEnabled() ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE:BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        descriptor.setValue(data);

        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        // The descriptor write is issued with the default write type; the characteristic's own
        // write type is put back afterwards so later data writes keep their mode.
        int originalWriteType = characteristic.getWriteType();
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        if (gatt.writeDescriptor(descriptor) == false) {
            logger.e(TAG, "error = writeDescriptor return false");
            return false;
        }

        // Reached only when writeDescriptor was accepted; on refusal the call returns first and
        // the characteristic keeps the default write type.
        characteristic.setWriteType(originalWriteType);

        return true;
    }

    /**
     * Loads the bytes into the characteristic and asks the stack to send them; false from either
     * step fails the task, otherwise onCharacteristicWrite completes it.
     */
    private boolean doWriteCharacteristic(WriteCharacteristicArgs args) {
        logger.d(TAG, "function = doWriteCharacteristic()");

        if(!isConnected()) {
            logger.e(TAG, "error = GATT is not connected");
            return false;
        }

        BluetoothGattCharacteristic characteristic = args.getCharacteristic();

        if (characteristic.setValue(args.getData()) == false){
            logger.e(TAG, "error = characteristic.setValue return false");
            return false;
        }

        logger.d(TAG, "write = " + ByteUtils.bytesToHexString(args.getData()));

        if (gatt.writeCharacteristic(characteristic) == false) {
            return false;
        }

        return true;
    }

    /**
     * Writes the given value to the descriptor named by the arguments, restoring the
     * characteristic's write type as in doSetNotification, then also issues a write of the
     * characteristic itself.
     */
    private boolean doWriteDescriptor(WriteDescriptorArgs args) {
        logger.d(TAG, "function = doWriteDescriptor()");

        if(!isConnected()) {
            logger.e(TAG, "error = GATT is not connected");
            return false;
        }

        BluetoothGattDescriptor descriptor = args.getCharacteristic().getDescriptor(args.getDescriptorUuid());
        if (descriptor == null) {
            logger.e(TAG, "error = getDescriptor return null");
            return false;
        }
        descriptor.setValue(args.getDescriptorValue());

        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        int originalWriteType = characteristic.getWriteType();
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        if (gatt.writeDescriptor(descriptor) == false) {
            logger.e(TAG, "error = writeDescriptor return false");
            return false;
        }

        characteristic.setWriteType(originalWriteType);

        if (gatt.writeCharacteristic(args.getCharacteristic()) == false) {
            return false;
        }
        return true;
    }

    /**
     * Starts one task and returns whether it was launched; completion is left to the callbacks.
     * The timeout is armed before the operation so even a synchronous failure is later cleaned up
     * by TaskTimeoutTask. Integer-returning helpers count as success only when they return 0;
     * unknown task types fail.
     */
    private boolean execTask(final GattTask task) {
        boolean ret = true;

        try {
            logger.d(TAG, "state = execTask: " + task.getType().name());
            int rtn = 0;

            if (taskTimer != null) {
                taskTimer.cancel();
                taskTimer = null;
            }
            if(taskTimeoutTask != null) {
                taskTimeoutTask.cancel();
                taskTimeoutTask = null;
            }

            // A fresh Timer is needed each time because a cancelled Timer cannot schedule again.
            taskTimer = new Timer();
            taskTimeoutTask = new TaskTimeoutTask();
            taskTimer.schedule(taskTimeoutTask, task.getTimeoutMs());

            switch (task.getType()) {
                case CONNECT: {
                    ConnectArgs args = task.getConnectArgs();
                    rtn = doConnect(args);
                    if(rtn != 0) {
                        ret = false;
                    }
                    break;
                }
                case INITIALIZE_TXRX: {
                    rtn = doInitializeTxRx(task.getGatt(), task.getLinkParam());
                    if(rtn != 0) {
                        ret = false;
                    }
                    break;
                }
                case DISCONNECT: {
                    rtn = doDisconnect(task.getGatt());
                    if(rtn != 0) {
                        ret = false;
                    }
                    break;
                }
                case DISCOVER_SERVICES: {
                    rtn = doDiscoverServices();
                    if(rtn != 0) {
                        ret = false;
                    }
                    break;
                }
                case SET_CONNECTION_PRIORITY: {
                    ConnectionPriorityArgs args = task.getConnectionPriorityArgs();
                    ret = doSetConnectionPriority(args);
                    break;
                }
                case SET_MTU: {
                    MtuArgs args = task.getMtuArgs();
                    ret = doSetMtu(args);
                    break;
                }
                case SET_NOTIFICATION: {
                    NotificationArgs args = task.getNotificationArgs();
                    ret = doSetNotification(args);
                    break;
                }
                case WRITE_CHARACTERISTIC: {
                    WriteCharacteristicArgs args = task.getWriteCharacteristicArgs();
                    ret = doWriteCharacteristic(args);
                    break;
                }
                case WRITE_DESCRIPTOR: {
                    WriteDescriptorArgs args = task.getWriteDescriptorArgs();
                    ret = doWriteDescriptor(args);
                    break;
                }
                case READ_CHARACTERISTIC: {
                    ReadCharacteristicArgs args = task.getReadCharacteristicArgs();
                    ret = doReadCharacteristic(args);
                    break;
                }
                case READ_REMOTE_RSSI: {
                    ret = doReadRemoteRssi();
                    break;
                }
                default: {
                    ret = false;
                    break;
                }
            }
        }catch (Exception ex) {
            // Any exception while starting a task reports error 3021 and closes the client, which
            // also clears the queue.
            ret = false;
            logger.e(ex);
            eventDispatcher.notifyError(gatt, task.getType().name(), 3021);
            closeGatt();
        }
        return ret;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //           public interfaces
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    /***********************************************
     * Wrapper functions
     */

    public synchronized boolean setConnectionPriority(int priority) {
        logger.d(TAG, "function = setConnectionPriority(): priority: " + priority);

        if(!isConnected()) {
            logger.e(TAG, "error = " + linkParam.getAddress() + " is not connected!");
            return false;
        }

        // Only queued here; the request goes out when the task reaches the head, and
        // doSetConnectionPriority advances the queue itself.
        GattTask task = GattTask.createSetConnectionPriorityTask(gatt, priority);
        enqueueTask(task);

        return true;
    }

    public void setLinkParam(GattLinkParam linkParam){
        this.linkParam = linkParam;
    }

    /**
     * Returns true once queued; the MTU outcome arrives later as an MTU-changed event.
     */
    public synchronized boolean setMtu(int mtu) {
        logger.d(TAG, "function = setMtu(): mtu: " + mtu);

        if(!isConnected()) {
            logger.e(TAG, "error = " + linkParam.getAddress() + " is not connected!");
            return false;
        }

        GattTask task = GattTask.createSetMtuTask(gatt, mtu);
        enqueueTask(task);

        return true;
    }

    public synchronized boolean setNotification(final BluetoothGattCharacteristic characteristic, boolean isEnabled) {
        String charUUID = characteristic.getUuid().toString();
        logger.d(TAG, "function = setNotification(): charUUID: " + charUUID + "; isEnabled: " + isEnabled);

        if(!isConnected()) {
            logger.e(TAG, "error = " + linkParam.getAddress() + " is not connected!");
            return false;
        }

        // Checked before queueing so a characteristic without notify support fails at once instead
        // of inside the queue.
        if((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            logger.e(TAG, "error = Cannot find PROPERTY_NOTIFY");
            return false;
        }

        GattTask task = GattTask.createSetNotificationTask(gatt, characteristic, isEnabled);
        enqueueTask(task);

        return true;
    }

    public synchronized int writeCharacteristic(final BluetoothGattCharacteristic characteristic, byte[] data) {
        logger.d(TAG, "function = writeCharacteristic()");

        if(!isConnected()) {
            logger.e(TAG, "error = " + linkParam.getAddress() + " is not connected!");
            return 3002;
        }

        // Returns 0 for queued, not for sent; failures surface later through the task-failed or
        // error events.
        GattTask task = GattTask.createWriteCharacteristicTask(gatt, characteristic, data);
        enqueueTask(task);

        return 0;
    }


    /***********************************************
     * Overrided
     */
    @Override
    public int close() {
        // Disconnects through the queue, so writes already queued run first; when the link is down
        // it returns 3002 and does nothing.
        logger.d(TAG, "function = close()");

        if(!isConnected()) {
            logger.d(TAG, "error = " + linkParam.getAddress() + " is not connected!");
            return 3002;
        }

        GattTask task = GattTask.createDisconnectTask(gatt);
        enqueueTask(task);

        return 0;
    }

    /**
     * Removes listeners first, so the disconnect that follows is performed without notifying
     * anyone, then stops any scan and queues a disconnect.
     */
    @Override
    public void destroy() {
        logger.d(TAG, "function = destroy()");
        eventDispatcher.clearCallbacks();

        stopScan();
        close();
    }

    /**
     * Must run after the connected event. Queue order fixes the setup order: service discovery,
     * connection priority when it is above 0, MTU only for LE transport, then Tx/Rx setup, which
     * relies on the services found by the first step.
     */
    @Override
    public int init() {
        logger.d(TAG, "function = init()");

        if(!isConnected()) {
            logger.d(TAG, "error = " + linkParam.getAddress() + " is not connected!");
            return 3002;
        }

        discoverServices();

        if (linkParam.getConnectionPriority() > 0){
            setConnectionPriority(linkParam.getConnectionPriority());
        }

        if (linkParam.getTransport() == GattLinkParam.TransportEnum.LE){
            setMtu(linkParam.getMtu());
        }

        GattTask task = GattTask.createInitializeTxRxTask(gatt, linkParam);
        enqueueTask(task);

        return 0;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Validates the parameters and queues a CONNECT task with a 10000 ms timeout; returns 0 when
     * queued, 3001 for a missing parameter, adapter, address or device, and 3003 when the client
     * is already connected. A client that exists but is disconnected is closed first so a fresh
     * one is created.
     */
    @Override
    public int open(LinkParam linkParam) {
        logger.d(TAG, "function = open()");
        String bdAddr;

        if (linkParam == null) {
            logger.e(TAG, "error = linkParam is invalid");
            return 3001;
        }

        // The cast requires a GattLinkParam; any other LinkParam subtype throws
        // ClassCastException.
        this.linkParam = (GattLinkParam)linkParam;

        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bdAddr = this.linkParam.getAddress();
        if ((bluetoothAdapter == null) || (bdAddr == null)) {
            logger.e(TAG, "error = BluetoothAdapter not initialized or invalid parameter.");
            return 3001;
        }

        if(gatt != null) {
            if(isConnected()) {
                logger.d(TAG, "state = " + bdAddr + " is already connected!" );
                return 3003;
            }
            closeGatt();
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bdAddr);
        if (device == null) {
            logger.e(TAG, "error = Device not found.");
            return 3001;
        }

        GattTask task = GattTask.createConnectTask(device, this.linkParam.getTransport().getValue());
        task.setTimeoutMs(10000);
        enqueueTask(task);

        return 0;
    }

    /**
     * Queues discovery; the result arrives through the services-discovered event.
     */
    public synchronized boolean discoverServices() {
        logger.d(TAG, "function = discoverServices()");

        if(!isConnected()) {
            logger.e(TAG, "error = " + linkParam.getAddress() + " is not connected!");
            return false;
        }

        GattTask task = GattTask.createDiscoverServicesTask(gatt);
        enqueueTask(task);

        return true;
    }

    /**
     * The scan limit becomes the product of the two values, for example 60000 ms and 4 loops give
     * 240000 ms; reconnectDelayMS sets the delay before the connectable event.
     */
    @Override
    public void setReconnectParam(int periodMS, int maxLoopCount, int reconnectDelayMS) {
        logger.d(TAG, "function = setReconnectParam: periodMS: " + periodMS + "; maxLoopCount: " + maxLoopCount + "; reconnectDelayMS: " + reconnectDelayMS);
        scanTimeoutMs = periodMS * maxLoopCount;
        notifyDelayMs = reconnectDelayMS;
    }

    /**
     * Checked and toggled under lock so concurrent start and stop requests cannot both pass the
     * scanning test.
     */
    @Override
    public void startScan() {
        synchronized (lock) {
            if (scanning == false) {
                updateLeScan(true);
            }
        }
    }

    @Override
    public void stopScan() {
        synchronized (lock) {
            if (scanning == true) {
                updateLeScan(false);
            }
        }
    }

    /**
     * Depends on init having found txCharacteristic; before that the value passed is null.
     */
    @Override
    public int write(byte[] data) {
        return writeCharacteristic(txCharacteristic, data);
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    /**
     * Looks up a characteristic among the discovered services by string UUIDs; service UUIDs
     * compare ignoring case and, if several match, the last one wins. Returns null when
     * disconnected or the service is absent.
     */
    public synchronized BluetoothGattCharacteristic getCharacteristic(String serviceUUID, String charUUID) {
        logger.d(TAG, "function = getCharacteristic: serviceUUID: " + serviceUUID + "; charUUID: " + charUUID);

        if(!isConnected()) {
            logger.e(TAG, "error = " + linkParam.getAddress() + " is not connected!");
            return null;
        }

        BluetoothGattService targetService = null;
        List<BluetoothGattService> gattServices = gatt.getServices();
        for (final BluetoothGattService gattService : gattServices) {
            if (gattService != null && gattService.getUuid() != null) {
                if (serviceUUID.equalsIgnoreCase(gattService.getUuid().toString())) {
                    targetService = gattService;
                }
            }
        }
        if(targetService == null) {
            logger.e(TAG, "error = targetService is null");
            return null;
        }

        // UUID.fromString throws IllegalArgumentException for a malformed charUUID; a missing
        // characteristic gives null.
        BluetoothGattCharacteristic targetChar = targetService.getCharacteristic(UUID.fromString(charUUID));

        return targetChar;
    }

    public BluetoothGattCharacteristic getRxCharacteristic() {
        return rxCharacteristic;
    }

    /**
     * Returns null when disconnected; otherwise the stack's list from the last discovery, empty
     * before discovery has run.
     */
    public synchronized List<BluetoothGattService> getSupportedGattServices() {
        logger.d(TAG, "function = getSupportedGattServices()");

        if(!isConnected()) {
            logger.e(TAG, "error = " + linkParam.getAddress() + " is not connected!");
            return null;
        }

        return gatt.getServices();
    }

    public BluetoothGattCharacteristic getTxCharacteristic() {
        return txCharacteristic;
    }

    /**
     * Queued; the value is delivered later as a characteristic-changed event from
     * onCharacteristicRead.
     */
    public synchronized boolean readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        logger.d(TAG, "function = readCharacteristic()");

        if(!isConnected()) {
            logger.e(TAG, "error = " + linkParam.getAddress() + " is not connected!");
            return false;
        }

        GattTask task = GattTask.createReadCharacteristicTask(gatt, characteristic);
        enqueueTask(task);

        return true;
    }

    public synchronized boolean readRemoteRssi() {
        logger.d(TAG, "function = readRemoteRssi()");

        if(!isConnected()) {
            logger.e(TAG, "error = " + linkParam.getAddress() + " is not connected!");
            return false;
        }

        GattTask task = GattTask.createReadRemoteRssiTask(gatt);
        enqueueTask(task);

        return true;
    }

    /**
     * Listeners are stored under an id in the dispatcher; destroy removes them all.
     */
    public void setCallback(String id, GattCallback callback) {
        eventDispatcher.addCallback(id, callback);
    }

    public void setTargetAddress(String addr) {
        eventDispatcher.setTargetAddress(addr);
    }

    /**
     * Called on a scan match: it stops scanning immediately, then waits notifyDelayMs (2000 ms by
     * default) on the main looper before announcing the device as connectable.
     */
    void notifyConnectable(final BluetoothDevice device) {
        stopScan();

        logger.d(TAG, "varibale = target bdAddr: " + device.getAddress());
        logger.d(TAG, "varibale = DELAY_MS_TO_NOTIFY_CONNECTABLE: " + notifyDelayMs);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                eventDispatcher.notifyConnectable(device.getAddress());
            }
        }, notifyDelayMs);
    }
}
