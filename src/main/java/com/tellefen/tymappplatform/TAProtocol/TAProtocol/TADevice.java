/*
 * A peripheral the TA platform talks to: the Bluetooth device behind it, keyed by its address.
 */
package com.tellefen.tymappplatform.TAProtocol.TAProtocol;

import android.bluetooth.BluetoothDevice;

public class TADevice {
	private final BluetoothDevice device;

	public TADevice(BluetoothDevice device) {
		this.device = device;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public String getAddress() {
		return device.getAddress();
	}
}
