/*
 * Process-wide singleton that returns one DeviceController per ProtocolType, creating it on first
 * request and caching it for later calls. Only BLE is mapped, to BleProxyProtocol, built
 * reflectively through its (Context, HashMap) constructor; other types yield null. A later request
 * for a cached type reuses the existing controller and ignores the context given. It replaces the
 * config only when a non-null one is passed.
 */
package com.tellefen.tymappplatform.TAProtocol.TAProtocol;

import android.content.Context;
import android.util.Log;

import com.tellefen.tymappplatform.TAProtocol.TABluetoothLowEnergy.Proxy.BleProxyProtocol;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class ProtocolFactory {
	static private ProtocolFactory instance=null;
	private static String TAG ="TAProtocolFactory";

	/**
	 * One controller per type, kept for as long as the factory exists.
	 */
	private HashMap<TAProtocol.ProtocolType,DeviceController> protocolsByType = new HashMap<TAProtocol.ProtocolType, DeviceController>();
	private ProtocolFactory(){		
		Log.d(TAG,"TAProtocolFactory create");
	}
	public static ProtocolFactory getInstance() {
		
		synchronized(ProtocolFactory.class) {
			
			if(instance==null)
			{
				instance = new ProtocolFactory();
			}
		}
		
		return instance;
	}

	
	public DeviceController getProtocol(Context context, TAProtocol.ProtocolType type,HashMap<String, Object> config) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
	{
		// Example: getProtocol(ctxA, BLE, cfg1) creates a controller; a later getProtocol(ctxB,
		// BLE, null) returns that same object, still holding ctxA and cfg1.
		DeviceController protocol =protocolsByType.get(type);

		if(protocol!=null)
		{
			if(config!=null)
			{
				protocol.setConfig(config);	
			}
			
			return protocol;
		}
		Class<? extends DeviceController> className=null;
		
		switch(type)
		{		
			case BLE:
				className=BleProxyProtocol.class;
				break;				
			default:
				break;			
	
		}	
		
		// HTTP and ALLPLAY reach here; nothing is cached for them, so each such call returns null
		// again.
		if(className==null)
		{
			return null;
		}
		
		// If construction throws, nothing is stored in the map, so the next call for this type
		// tries to create the controller again.
		protocol = className.getConstructor(Context.class,HashMap.class).newInstance(context,config);
		protocolsByType.put(type, protocol);

		return protocol;

	}
	  @Override
	  protected void finalize()
			  throws Throwable {
	    Log.d(TAG,"finalize()");
	    super.finalize();
	  }

}
