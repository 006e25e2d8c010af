/*
 * Base for transport protocols that fans transport events out to a list of registered listeners.
 * It implements ProtocolListener itself, so a subclass or lower layer calls onEvent,
 * onDeviceDiscovered or onConnectionChanged on it. Each call is then passed unchanged to every
 * listener in registration order. The result and type integer constants are shared codes for
 * callers; nothing in this class reads them.
 */
package com.tellefen.tymappplatform.TAProtocol.TAProtocol;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public abstract class TAProtocol implements ProtocolListener {

	public static enum ProtocolType{
		BLE,
		HTTP,
		ALLPLAY;
	}
	
	public static final int RESULT_SUCCESS=0;
	public static final int RESULT_FAILURE=1;
	public static final int RESULT_PENDING=2;
	public static final int RESULT_INVALID=-1;

	public static final int TYPE_DEFAULT=0;
	public static final int TYPE_READ=1;
	public static final int TYPE_WRITE=2;
	public static final int TYPE_NOTIFY=3;
	public static final int TYPE_INDICATE=4;
	public static final int TYPE_WRITE_NO_RESPONSE=5;
	public static final int TYPE_SIGNED_WRITE=6;
	public static final int TYPE_EXTENDED=7;
	public static final int TYPE_CUSTOM=8;

	/**
	 * Listeners in registration order, each held at most once because addListener skips any
	 * listener already present by equals.
	 */
	protected ArrayList<ProtocolListener> listeners = new ArrayList<ProtocolListener>();

	protected Context context;
	
	public TAProtocol(Context context)
	{
		this.context=context;
	}
		
	@Override
	public void onEvent(TADevice device, String key,
			Object val,
			int evt) {
		
		// The forwarding loops walk a copy of the list taken under the lock that addListener,
		// removeListener and clearListeners take.
		for(ProtocolListener listener:snapshotListeners())
		{
			listener.onEvent(device,key, val,  evt);
		}
	}

	private ArrayList<ProtocolListener> snapshotListeners()
	{
		synchronized(listeners)
		{
			return new ArrayList<ProtocolListener>(listeners);
		}
	}

	@Override
	public void onDeviceDiscovered(TADevice device,
			int rssi, byte[] scanRecord) {
		
		for(ProtocolListener listener:snapshotListeners())
		{
			// Logs the concrete protocol class and the listener class, so one discovery produces
			// one log line per listener.
			Log.d("TAProtocol", "didDiscoverDevice: "+getClass().getSimpleName()+" Ob:"+listener.getClass().getSimpleName());
			listener.onDeviceDiscovered(device,rssi, scanRecord);
		}
	}
	
	public void addListener(ProtocolListener listener)
	{
		if(listener!=null)
		{
			synchronized(listeners)
			{
				// contains compares by equals, so adding the same listener twice leaves one entry
				// and it receives each event once.
				if(listeners.contains(listener))
				{
					return;
				}
				
				listeners.add(listener);
			}
		}
	}
	
	public void clearListeners() {
		
		synchronized(listeners)
		{
			listeners.clear();
		}
	}
	
	@Override
	public void onConnectionChanged(TADevice device, int state)
	{	
		for(ProtocolListener listener:snapshotListeners())
		{
			Log.d("TAProtocol", "onConnectionState: "+getClass().getSimpleName()+" Ob:"+listener.getClass().getSimpleName());
			listener.onConnectionChanged(device,state);
		}
	}

	public void removeListener(ProtocolListener listener)
	{
		if(listener!=null)
		{
			synchronized(listeners)
			{
				// Removes only the first equal entry, which is the only one since duplicates are
				// never stored; null or unregistered listeners are ignored without error.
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
