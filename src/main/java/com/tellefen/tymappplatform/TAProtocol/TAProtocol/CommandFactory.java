/*
 * Process-wide singleton that builds every command by calling BleCommand's four-argument
 * constructor through reflection, whatever CommandType is requested.
 */
package com.tellefen.tymappplatform.TAProtocol.TAProtocol;

import com.tellefen.tymappplatform.TAProtocol.TABluetoothLowEnergy.BleCommand;

import java.lang.reflect.InvocationTargetException;

public class CommandFactory {
	static private CommandFactory instance=null;
	private static String TAG ="TACommandFactory";
	public static CommandFactory getInstance() {

		
		// Locking on the class for every call ensures concurrent first calls still create only one
		// instance.
		synchronized(CommandFactory.class) {
			
			if(instance==null)
			{
				instance = new CommandFactory();
			}
		}
		
		return instance;
	}
	

	// Commands are always instantiated reflectively as BLE commands
	public TACommand createCommand(TACommand.CommandType command, String group, String key, byte[] value) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
	{
		// Needs a public constructor taking (CommandType, String, String, byte[]); without one
		// NoSuchMethodException is thrown, and exceptions raised inside the constructor arrive
		// wrapped in InvocationTargetException.
		TACommand cmd = BleCommand.class.getConstructor(TACommand.CommandType.class, String.class, String.class,byte[].class).newInstance(command,group, key, value);
		
		return cmd;

	}
	
}
