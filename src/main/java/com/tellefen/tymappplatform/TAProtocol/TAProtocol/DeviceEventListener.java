/*
 * Callbacks a DeviceController delivers about one peripheral: raw data, connection changes,
 * unsolicited property changes, and the outcome of property read, set and get requests. Each
 * outcome carries an error code and message. DeviceController implements this interface too and
 * forwards every call to its own listeners, so controllers can be stacked.
 */
package com.tellefen.tymappplatform.TAProtocol.TAProtocol;

import com.tellefen.tymappplatform.utils.TACommonDefinitions;
import com.tellefen.tymappplatform.utils.TAPropertyType;

import java.util.HashMap;

public interface DeviceEventListener {
	public void onDataReceived(TADevice peripheral, int type, byte[] data)	;

	public void onConnectionChanged(TADevice peripheral, int event);


	public void onPropertiesChanged(TADevice peripheral,
			HashMap<TAPropertyType, Object> values);
	/**
	 * Reports a batch of properties as a map from property type to value, with a single error code
	 * and message for the whole batch.
	 */
	public void onPropertiesRead(TADevice peripheral,
			HashMap<TAPropertyType, Object> values, 
			TACommonDefinitions.TAErrorCode code,String error);
	
	public void onPropertySet( TADevice peripheral, 
			TAPropertyType property,TACommonDefinitions.TAErrorCode code,String error);
	
	public void onPropertyGet( TADevice peripheral, 
			TAPropertyType property, Object value,TACommonDefinitions.TAErrorCode code,String error);
	
	public void onPropertyError(TADevice peripheral, 
			TAPropertyType property, TACommonDefinitions.TAErrorCode code,String error);
	

}
