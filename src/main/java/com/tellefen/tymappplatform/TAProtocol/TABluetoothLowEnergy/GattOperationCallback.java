/*
 * Told when the GATT operation of a GattRequest has completed, with the bytes read (or written) and
 * the GATT status.
 */
package com.tellefen.tymappplatform.TAProtocol.TABluetoothLowEnergy;

import com.tellefen.tymappplatform.TAProtocol.TAProtocol.GattRequest;

public interface GattOperationCallback {
	void onOperationCompleted(GattRequest request, byte[] value, int status);
}
