/*
 * Arguments of one queued GattTask of this kind.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothDevice;

/**
 * Device and transport of a CONNECT task, built by GattTask.createConnectTask; the transport is
 * the int form such as BluetoothDevice.TRANSPORT_LE.
 */
class ConnectArgs {
    private final BluetoothDevice device;
    private final int transport;

    ConnectArgs(BluetoothDevice device, int transport) {
        this.device = device;
        this.transport = transport;
    }

    BluetoothDevice getDevice() {
        return device;
    }

    int getTransport() {
        return transport;
    }
}
