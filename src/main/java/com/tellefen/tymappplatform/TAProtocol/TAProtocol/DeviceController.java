/*
 * Abstract front end for controlling devices over one transport. Subclasses implement connection,
 * property, notification, scan and command operations. They report outcomes by calling the
 * DeviceEventListener methods on the controller itself. Each such callback is forwarded, under a
 * lock on the listener list, to every registered listener in registration order. The context and
 * config arrive at construction, and ProtocolFactory may later replace the config through
 * setConfig when it reuses a cached controller.
 */
package com.tellefen.tymappplatform.TAProtocol.TAProtocol;

import android.content.Context;

import com.tellefen.tymappplatform.utils.TACommonDefinitions;
import com.tellefen.tymappplatform.utils.TAPropertyType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public abstract class DeviceController implements DeviceEventListener {
	protected Context context;
	/**
	 * Configuration passed in by the creator; the reference is stored as is, so later changes the
	 * caller makes to the same map are visible here, and setConfig replaces it whole.
	 */
	protected HashMap<String, Object> config;	
	/**
	 * Registered listeners; every read and write in this class happens inside
	 * synchronized(listeners), including dispatch.
	 */
	protected ArrayList<DeviceEventListener> listeners= new ArrayList<DeviceEventListener>();
	public DeviceController(Context context, HashMap<String, Object> config) {
		this.context=context;
		this.config = config;
	}

	public abstract void connect(TADevice device);
	public abstract boolean enableNotify(TADevice device, long period, boolean enable);
	public abstract void disconnect(TADevice device);
	public abstract List<TADevice> getServices(TADevice peripheral);	
	public abstract void getProperty(TADevice peripheral, TAPropertyType type);
	public abstract void setProperty(TADevice peripheral, TAPropertyType type, Object value);
	public abstract void updateProperty(TADevice peripheral, TAPropertyType type, Object value);
	

	public abstract void getProperties(TADevice peripheral, ArrayList<TAPropertyType> properties) ;
	/**
	 * Null and already registered listeners are ignored, so each listener receives each event
	 * once.
	 */
	public void addListener(DeviceEventListener listener)
	{
		if(listener!=null)
		{
			synchronized(listeners)
			{
				if(listeners.contains(listener))
				{
					return;
				}
				
				listeners.add(listener);
			}
		}
	}

	public abstract void writeCommand(TADevice peripheral, String command);	
	/**
	 * Accepts null as well; ProtocolFactory calls this only with a non-null map when it hands back
	 * a cached controller.
	 */
	public void setConfig(HashMap<String, Object> config) {
		this.config = config;
	}
	public abstract boolean isScanModeSupported(TACommonDefinitions.ScanMode scanMode);
	public abstract boolean startScan(UUID[] uuids, TACommonDefinitions.ScanMode scanMode);
	public abstract int getRssi(TADevice peripheral);

	public abstract void close();
	public abstract void readProperty(TADevice peripheral,
			TAPropertyType type);
	public abstract void writeProperty(TADevice peripheral,
			TAPropertyType property);
	
	public abstract void reset(TADevice peripheral);

	@Override
	public void onPropertyError(TADevice peripheral,
			TAPropertyType property, TACommonDefinitions.TAErrorCode code, String error) {
		
		// The lock is held for the whole loop, so add and remove calls from other threads wait
		// until every listener has run. A listener must not add or remove listeners from inside
		// its callback: the lock is reentrant on the same thread, and changing the list
		// mid-iteration throws ConcurrentModificationException.
		synchronized(listeners)
		{
			for(DeviceEventListener listener:listeners)
			{
				listener.onPropertyError(peripheral, property,code,error);
			}
		}
	}
	
	@Override
	public void onPropertiesChanged(TADevice peripheral,
			HashMap<TAPropertyType, Object> properties) {
		
		synchronized(listeners)
		{
			for(DeviceEventListener listener:listeners)
			{
				listener.onPropertiesChanged(peripheral, properties);
			}
		}
	}
		
	@Override
	public void onDataReceived(TADevice peripheral, int type,
			byte[] data) {
		
		synchronized(listeners)
		{
			for(DeviceEventListener listener:listeners)
			{
				listener.onDataReceived(peripheral, type, data);
			}
		}
	}
		
	@Override
	public void onConnectionChanged(TADevice peripheral,
			int result) {
		
		// The result code is passed through untouched; its meaning is set by the subclass that
		// reports it.
		synchronized(listeners)
		{
			for(DeviceEventListener listener:listeners)
			{
				listener.onConnectionChanged(peripheral, result);
			}
		}
	}
	
	
	@Override
	public void onPropertySet(TADevice peripheral,
			TAPropertyType property, TACommonDefinitions.TAErrorCode code, String error) {
		
		synchronized(listeners)
		{
			for(DeviceEventListener listener:listeners)
			{
				listener.onPropertySet(peripheral, property, code,error);
			}
		}
	}
	
	@Override
	public void onPropertyGet(TADevice peripheral,
			TAPropertyType property, Object values, TACommonDefinitions.TAErrorCode code, String error) {
		
		synchronized(listeners)
		{
			for(DeviceEventListener listener:listeners)
			{
				listener.onPropertyGet(peripheral, property, values, code, error);
			}
		}
	}
	
	@Override
	public void onPropertiesRead(TADevice peripheral, HashMap<TAPropertyType, Object> types,
			TACommonDefinitions.TAErrorCode code, String error) {
		
		synchronized(listeners)
		{
			for(DeviceEventListener listener:listeners)
			{
				listener.onPropertiesRead(peripheral, types, code, error);
			}
		}
	}
	
	
	/**
	 * After this, events reported by the subclass reach no one until a listener is added again.
	 */
	public void removeAllListeners() {
		
		synchronized(listeners)
		{
			listeners.clear();
		}
	}
	public void removeListener(DeviceEventListener listener)
	{
		if(listener!=null)
		{
			synchronized(listeners)
			{
				// Removes the first equal entry, the only one since addListener blocks duplicates;
				// an unknown listener is ignored.
				int index = listeners.indexOf(listener);
				if(index==-1)
				{
					return;
				}
				
				listeners.remove(index);
			}
		}
	}
	
}
