/*
 * Adds device-facing lifecycle hooks to TAProtocol, with do-nothing defaults, so a subclass
 * overrides only the hooks it needs. findDevices is the only method a subclass must implement. The
 * defaults report no support: enableNotification, isScanModeSupported and startScan return false,
 * and getMaxRetries returns 1.
 */
package com.tellefen.tymappplatform.TAProtocol.TAProtocol;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.tellefen.tymappplatform.utils.TACommonDefinitions;

import java.util.List;
import java.util.UUID;

public abstract class BaseProtocol extends TAProtocol {

	public BaseProtocol(Context context) {
		super(context);		
	}
	
	public abstract List<TADevice> findDevices(TADevice peripheral);

	public boolean enableNotification(TADevice peripheral, long period, boolean enable) {
				
		return false;
	}
	
	
	public void release()
	{
	
	}
	

	/**
	 * Default of 1 whenever a subclass does not override it; the peripheral argument is ignored
	 * here.
	 */
	public int getMaxRetries(TADevice peripheral) {
		
		return 1;
	}

	public boolean isScanModeSupported(TACommonDefinitions.ScanMode scanMode) {
		
		return false;
	}
	
	public void onDeviceAttached(TADevice peripheral) {
		
	}

	public void onDeviceDisconnected(TADevice peripheral) {	
		
	}	
	
	public void onDeviceRemoved(TADevice peripheral) {
		
	}	
	
	public void onCommandSent(TADevice peripheral,
			TACommand command) {
		
	}
	
	public void onCharacteristicRead(TADevice device, BluetoothGattCharacteristic characteristic, int status) {

	}
	

	/**
	 * Returns false, reporting that no scan was started, unless a subclass overrides it.
	 */
	public boolean startScan(UUID[] uuids, TACommonDefinitions.ScanMode scanMode) {
		return false;
	}
}
