/*
 * A TACommand on a GATT characteristic: group is the service UUID, key the characteristic UUID.
 */
package com.tellefen.tymappplatform.TAProtocol.TABluetoothLowEnergy;

import com.tellefen.tymappplatform.TAProtocol.TAProtocol.TACommand;

import java.util.UUID;

public class BleCommand extends TACommand {

	public BleCommand(CommandType type, String group, String key, byte[] value) {
		super(type, group, key, value);
	}

	public UUID getServiceUuid() {
		return UUID.fromString(group);
	}

	public UUID getCharacteristicUuid() {
		return UUID.fromString(key);
	}
}
