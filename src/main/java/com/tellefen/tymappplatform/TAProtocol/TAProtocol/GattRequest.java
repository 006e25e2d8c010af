/*
 * Mutable holder that bundles a GATT characteristic with a command type, the BLE command it
 * belongs to and a callback. A pending GATT operation can then travel as one unit until it
 * completes. The constructor sets all four fields, and setters let any of them be replaced later.
 * None of the fields is checked for null.
 */
package com.tellefen.tymappplatform.TAProtocol.TAProtocol;

import android.bluetooth.BluetoothGattCharacteristic;

import com.tellefen.tymappplatform.TAProtocol.TABluetoothLowEnergy.BleCommand;
import com.tellefen.tymappplatform.TAProtocol.TABluetoothLowEnergy.GattOperationCallback;

public class GattRequest {

	/**
	 * Characteristic the operation targets; together with commandType it says what to do and
	 * where.
	 */
	private BluetoothGattCharacteristic characteristic;
	/**
	 * Callback to notify about this operation; setCallback can swap it while the request is still
	 * pending.
	 */
	private GattOperationCallback callback;
	private TACommand.CommandType commandType;
	private BleCommand command;
	
	public GattRequest(BluetoothGattCharacteristic characteristic,TACommand.CommandType type, GattOperationCallback callback, BleCommand  command) {
		this.characteristic = characteristic;
		this.commandType = type;
		this.callback = callback;
		this.command = command;
	}

	public GattOperationCallback getCallback() {
		return callback;
	}
	public BluetoothGattCharacteristic getCharacteristic() {
		return characteristic;
	}

	public BleCommand getCommand() {
		return command;
	}
	public TACommand.CommandType getCommandType() {
		return commandType;
	}

	public void setCallback(GattOperationCallback callback) {
		this.callback = callback;
	}

	public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}
	public void setCommand(BleCommand command) {
		this.command = command;
	}
	public void setCommandType(TACommand.CommandType type) {
		this.commandType = type;
	}
}
