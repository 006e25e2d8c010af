/*
 * One operation on a device property: its type, the group and key that name where it goes (for BLE
 * the service and characteristic UUIDs) and the value to write.
 */
package com.tellefen.tymappplatform.TAProtocol.TAProtocol;

public class TACommand {

	public static enum CommandType {
		Read,
		Write,
		Notify
	}

	protected final CommandType type;
	protected final String group;
	protected final String key;
	protected final byte[] value;

	public TACommand(CommandType type, String group, String key, byte[] value) {
		this.type = type;
		this.group = group;
		this.key = key;
		this.value = value;
	}

	public byte[] getValue() {
		return value;
	}
}
