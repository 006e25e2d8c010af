/*
 * Receiver of transport-level events: connection changes, discovered devices with signal strength
 * and advertising bytes, and generic keyed events. TAProtocol both implements this interface and
 * fans these events out to registered listeners.
 */
package com.tellefen.tymappplatform.TAProtocol.TAProtocol;

public interface ProtocolListener {
	public void onConnectionChanged(TADevice peripheral, int event);
	public void onDeviceDiscovered(TADevice device,final int rssi, final byte[] advData);	
	public void onEvent(TADevice peripheral, String key, Object val, int evt);
	

}
