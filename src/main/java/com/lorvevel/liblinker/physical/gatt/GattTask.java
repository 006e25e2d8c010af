/*
 * One GATT operation waiting in GattPhysicalLink's serial queue: its kind, the client it runs on,
 * the arguments of that kind, the timeout execTask arms for it and its retry budget.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.lorvevel.liblinker.model.GattLinkParam;

/**
 * The constructor is private, so tasks come only from the static factories; each sets its type and
 * at most one argument holder, and every other argument field stays null, so a consumer must read
 * the getter that matches getType.
 */
class GattTask {
    enum TaskType {
        CONNECT,
        DISCONNECT,
        DISCOVER_SERVICES,
        INITIALIZE_TXRX,
        SET_CONNECTION_PRIORITY,
        SET_MTU,
        SET_NOTIFICATION,
        WRITE_CHARACTERISTIC,
        WRITE_DESCRIPTOR,
        READ_CHARACTERISTIC,
        READ_REMOTE_RSSI
    }

    private final TaskType type;
    private final BluetoothGatt gatt;
    private GattLinkParam linkParam;
    private ConnectArgs connectArgs;
    private ConnectionPriorityArgs connectionPriorityArgs;
    private MtuArgs mtuArgs;
    private NotificationArgs notificationArgs;
    private WriteCharacteristicArgs writeCharacteristicArgs;
    private WriteDescriptorArgs writeDescriptorArgs;
    private ReadCharacteristicArgs readCharacteristicArgs;
    /**
     * Default timeout of 3000 ms, changed per task through setTimeoutMs; the retry counter starts
     * at 0.
     */
    private int timeoutMs = 3000;
    private int retryCount = 0;
    /**
     * Fixed at 2 with no setter; the task does not enforce it, callers compare getRetryCount
     * against it.
     */
    private final int maxRetryCount = 2;

    private GattTask(TaskType type, BluetoothGatt gatt) {
        this.type = type;
        this.gatt = gatt;
    }

    static GattTask createConnectTask(BluetoothDevice device, int transport) {
        // A CONNECT task has no client yet, so its gatt is null and the device and transport
        // travel in ConnectArgs instead.
        GattTask task = new GattTask(TaskType.CONNECT, null);
        task.connectArgs = new ConnectArgs(device, transport);
        return task;
    }

    static GattTask createDisconnectTask(BluetoothGatt gatt) {
        // Disconnect, service discovery and RSSI reading need nothing beyond the client they run
        // on, so these tasks carry no argument holder.
        return new GattTask(TaskType.DISCONNECT, gatt);
    }

    static GattTask createDiscoverServicesTask(BluetoothGatt gatt) {
        return new GattTask(TaskType.DISCOVER_SERVICES, gatt);
    }

    static GattTask createInitializeTxRxTask(BluetoothGatt gatt, GattLinkParam linkParam) {
        GattTask task = new GattTask(TaskType.INITIALIZE_TXRX, gatt);
        // Only an INITIALIZE_TXRX task sets linkParam, which holds the service, TX and RX
        // characteristic UUIDs it needs; other types return null from getLinkParam.
        task.linkParam = linkParam;
        return task;
    }

    static GattTask createSetConnectionPriorityTask(BluetoothGatt gatt, int priority) {
        GattTask task = new GattTask(TaskType.SET_CONNECTION_PRIORITY, gatt);
        task.connectionPriorityArgs = new ConnectionPriorityArgs(priority);
        return task;
    }

    static GattTask createSetMtuTask(BluetoothGatt gatt, int mtu) {
        GattTask task = new GattTask(TaskType.SET_MTU, gatt);
        task.mtuArgs = new MtuArgs(mtu);
        return task;
    }

    static GattTask createSetNotificationTask(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        GattTask task = new GattTask(TaskType.SET_NOTIFICATION, gatt);
        // The holder also keeps the same client the task runs on, next to the characteristic and
        // the enabled flag.
        task.notificationArgs = new NotificationArgs(gatt, characteristic, enabled);
        return task;
    }

    static GattTask createWriteCharacteristicTask(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data) {
        GattTask task = new GattTask(TaskType.WRITE_CHARACTERISTIC, gatt);
        // The data array is passed on as given, not copied.
        task.writeCharacteristicArgs = new WriteCharacteristicArgs(characteristic, data);
        return task;
    }

    static GattTask createReadCharacteristicTask(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        GattTask task = new GattTask(TaskType.READ_CHARACTERISTIC, gatt);
        task.readCharacteristicArgs = new ReadCharacteristicArgs(characteristic);
        return task;
    }

    static GattTask createReadRemoteRssiTask(BluetoothGatt gatt) {
        return new GattTask(TaskType.READ_REMOTE_RSSI, gatt);
    }

    TaskType getType() {
        return type;
    }

    BluetoothGatt getGatt() {
        // Null for CONNECT tasks, the one kind built without a client.
        return gatt;
    }

    GattLinkParam getLinkParam() {
        return linkParam;
    }

    ConnectArgs getConnectArgs() {
        return connectArgs;
    }

    ConnectionPriorityArgs getConnectionPriorityArgs() {
        return connectionPriorityArgs;
    }

    MtuArgs getMtuArgs() {
        return mtuArgs;
    }

    NotificationArgs getNotificationArgs() {
        return notificationArgs;
    }

    WriteCharacteristicArgs getWriteCharacteristicArgs() {
        return writeCharacteristicArgs;
    }

    WriteDescriptorArgs getWriteDescriptorArgs() {
        return writeDescriptorArgs;
    }

    ReadCharacteristicArgs getReadCharacteristicArgs() {
        return readCharacteristicArgs;
    }

    int getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * Replaces the 3000 ms default for this task alone.
     */
    void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    int getRetryCount() {
        return retryCount;
    }

    void setRetryCount(int retryCount) {
        // Plain setter: nothing here increments the counter or checks it against maxRetryCount.
        this.retryCount = retryCount;
    }

    int getMaxRetryCount() {
        return maxRetryCount;
    }
}
