/*
 * The BLE DeviceController: one BluetoothGatt link per device address. connect opens the link,
 * asks for a 185-byte MTU (data packets are 100 bytes), discovers the services and enables the
 * notifying properties, then reports the link up. Property reads and writes become BleCommands
 * (through CommandFactory) in GattRequests that run one at a time, in order, each after the previous
 * one's GATT callback; requests made before the link is ready wait in the queue. Values read and
 * values the device notifies reach the listeners through onPropertiesChanged.
 */
package com.tellefen.tymappplatform.TAProtocol.TABluetoothLowEnergy.Proxy;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.tellefen.tymappplatform.TAProtocol.TABluetoothLowEnergy.BleCommand;
import com.tellefen.tymappplatform.TAProtocol.TABluetoothLowEnergy.GattOperationCallback;
import com.tellefen.tymappplatform.TAProtocol.TAProtocol.CommandFactory;
import com.tellefen.tymappplatform.TAProtocol.TAProtocol.DeviceController;
import com.tellefen.tymappplatform.TAProtocol.TAProtocol.GattRequest;
import com.tellefen.tymappplatform.TAProtocol.TAProtocol.TACommand;
import com.tellefen.tymappplatform.TAProtocol.TAProtocol.TADevice;
import com.tellefen.tymappplatform.utils.TACommonDefinitions;
import com.tellefen.tymappplatform.utils.TAPropertyType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleProxyProtocol extends DeviceController {
	/**
	 * Requested as soon as the link connects. An MTU of 185 leaves 182 bytes of attribute value
	 * per write after the 3-byte ATT header.
	 */
	private static final int MTU = 185;
	/**
	 * Standard Client Characteristic Configuration descriptor. Writing the enable value to it
	 * makes the device start sending notifications for that characteristic.
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Keyed by device address, with at most one link per address. It is read and changed both by
	 * callers and by GATT callbacks.
	 */
	private final Map<String, Link> links = new ConcurrentHashMap<>();

	public BleProxyProtocol(Context context, HashMap<String, Object> config) {
		super(context, config);
	}

	/** One device's GATT link and its request queue. */
	private class Link extends BluetoothGattCallback {
		final TADevice device;
		BluetoothGatt gatt;
		/**
		 * False until service discovery finishes. While it is false, next starts nothing, so
		 * earlier requests only wait in the queue.
		 */
		boolean ready;
		/**
		 * The request whose GATT callback is awaited; non-null means the link is busy. This field,
		 * ready and queue are read and changed only while holding the Link's lock.
		 */
		GattRequest current;
		final ArrayDeque<GattRequest> queue = new ArrayDeque<>();

		Link(TADevice device) {
			this.device = device;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.requestMtu(MTU);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// The two-argument remove drops the entry only if it still maps to this link, so a
				// newer link for the same address stays in place.
				links.remove(device.getAddress(), this);
				gatt.close();
				onConnectionChanged(device, BluetoothProfile.STATE_DISCONNECTED);
			}
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			// Runs whatever the MTU status is, so a refused MTU still goes on to discovery.
			gatt.discoverServices();
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Queues the two notification enables while ready is still false. They wait behind any
			// requests already queued and start once next runs below.
			enableNotify(device, 0, true);
			synchronized (this) {
				ready = true;
			}
			// Listeners hear that the link is up before the first queued request is started.
			onConnectionChanged(device, BluetoothProfile.STATE_CONNECTED);
			next(this);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// The older callback form reads the value off the characteristic and then takes the
			// same path as the form that passes the value in.
			onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
			complete(this, value, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			complete(this, null, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			complete(this, null, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			// Notifications are not queued requests and never touch current. A characteristic that
			// maps to no TAPropertyType is dropped.
			TAPropertyType type = TAPropertyType.fromUuid(characteristic.getUuid());
			if (type != null) {
				changed(device, type, value);
			}
		}
	}

	@Override
	public void connect(TADevice device) {
		Link link = new Link(device);
		// A second connect for an address that already has a link does nothing; the new Link is
		// discarded without opening a connection.
		if (links.putIfAbsent(device.getAddress(), link) == null) {
			link.gatt = device.getDevice().connectGatt(context, false, link);
		}
	}

	@Override
	public boolean enableNotify(TADevice device, long period, boolean enable) {
		// Each enable is its own queued Notify request with no callback, so a failure shows up
		// only through onPropertyError.
		enqueue(device, TACommand.CommandType.Notify, TAPropertyType.OtaWrite, null, null);
		enqueue(device, TACommand.CommandType.Notify, TAPropertyType.WriteOTAError, null, null);
		return true;
	}

	@Override
	public void disconnect(TADevice device) {
		// Removing first turns the later disconnect callback's conditional remove into a no-op.
		// Listeners are told directly here.
		Link link = links.remove(device.getAddress());
		if (link != null && link.gatt != null) {
			link.gatt.disconnect();
			link.gatt.close();
			onConnectionChanged(link.device, BluetoothProfile.STATE_DISCONNECTED);
		}
	}

	@Override
	public List<TADevice> getServices(TADevice peripheral) {
		return new ArrayList<TADevice>();
	}

	/** Reads the property; its value comes back through onPropertiesChanged. */
	@Override
	public void getProperty(final TADevice peripheral, final TAPropertyType type) {
		// On success the read bytes reach listeners as a one-entry change. On failure, complete
		// reports onPropertyError and skips this callback.
		enqueue(peripheral, TACommand.CommandType.Read, type, null, new GattOperationCallback() {
			@Override
			public void onOperationCompleted(GattRequest request, byte[] value, int status) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					changed(peripheral, type, value);
				}
			}
		});
	}

	@Override
	public void setProperty(TADevice peripheral, TAPropertyType type, Object value) {
		// Any value that is not a byte[] throws ClassCastException here, before anything is
		// queued.
		enqueue(peripheral, TACommand.CommandType.Write, type, (byte[]) value, null);
	}

	@Override
	public void updateProperty(TADevice peripheral, TAPropertyType type, Object value) {
		setProperty(peripheral, type, value);
	}

	@Override
	public void getProperties(TADevice peripheral, ArrayList<TAPropertyType> properties) {
		// Each property becomes its own queued read, so listeners get one onPropertiesChanged per
		// property, in list order.
		for (TAPropertyType type : properties) {
			getProperty(peripheral, type);
		}
	}

	@Override
	public void writeCommand(TADevice peripheral, String command) {
	}

	@Override
	public boolean isScanModeSupported(TACommonDefinitions.ScanMode scanMode) {
		return false;
	}

	@Override
	public boolean startScan(UUID[] uuids, TACommonDefinitions.ScanMode scanMode) {
		return false;
	}

	@Override
	public int getRssi(TADevice peripheral) {
		return 0;
	}

	@Override
	public void close() {
		// Iterates a copy because disconnect removes each link from the map.
		for (Link link : new ArrayList<>(links.values())) {
			disconnect(link.device);
		}
	}

	@Override
	public void readProperty(TADevice peripheral, TAPropertyType type) {
		getProperty(peripheral, type);
	}

	/** Writes the value the property's characteristic holds again. */
	@Override
	public void writeProperty(TADevice peripheral, TAPropertyType property) {
		Link link = links.get(peripheral.getAddress());
		// Acts only after services are discovered. It writes whatever value the characteristic
		// object currently holds.
		if (link != null && link.gatt != null && link.gatt.getService(TAPropertyType.SERVICE) != null) {
			setProperty(peripheral, property, link.gatt.getService(TAPropertyType.SERVICE).getCharacteristic(property.getUuid()).getValue());
		}
	}

	@Override
	public void reset(TADevice peripheral) {
		Link link = links.get(peripheral.getAddress());
		if (link != null) {
			synchronized (link) {
				// Drops only waiting requests; a request already in flight still completes and
				// runs its callback.
				link.queue.clear();
			}
		}
	}

	private void changed(TADevice device, TAPropertyType type, byte[] value) {
		HashMap<TAPropertyType, Object> values = new HashMap<TAPropertyType, Object>();
		values.put(type, value);
		onPropertiesChanged(device, values);
	}

	private void enqueue(TADevice device, TACommand.CommandType type, TAPropertyType property, byte[] value, GattOperationCallback callback) {
		Link link = links.get(device.getAddress());
		if (link == null) {
			// The error names the property, but the request is not kept, so anything asked before
			// connect is lost rather than queued.
			onPropertyError(device, property, TACommonDefinitions.TAErrorCode.GattError, "not connected");
			return;
		}
		BleCommand command;
		try {
			// The group and key carry the service and characteristic UUIDs as text, which next
			// parses back into UUIDs.
			command = (BleCommand) CommandFactory.getInstance().createCommand(type, TAPropertyType.SERVICE.toString(), property.getUuid().toString(), value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		synchronized (link) {
			// The characteristic is looked up only when next starts the request, once the link's
			// services exist.
			link.queue.add(new GattRequest(null, type, callback, command));
		}
		next(link);
	}

	/** Starts the next queued request unless one is in flight or the link is not ready. */
	private void next(Link link) {
		GattRequest request;
		synchronized (link) {
			// The check and the claim happen under one lock, so two threads cannot both start a
			// request. For example, a Write queued while a Read is in flight stops here and is
			// started by the Read's complete.
			if (!link.ready || link.current != null || link.queue.isEmpty()) {
				return;
			}
			request = link.queue.poll();
			link.current = request;
		}
		BleCommand command = request.getCommand();
		BluetoothGattCharacteristic characteristic = link.gatt.getService(command.getServiceUuid()).getCharacteristic(command.getCharacteristicUuid());
		// Kept so complete can map a failed request back to its property.
		request.setCharacteristic(characteristic);
		boolean started;
		switch (request.getCommandType()) {
			case Read:
				started = link.gatt.readCharacteristic(characteristic);
				break;
			case Write:
				characteristic.setValue(command.getValue());
				started = link.gatt.writeCharacteristic(characteristic);
				break;
			default:
				// Enables notifications locally. The descriptor write below tells the device, and
				// its onDescriptorWrite completes the request.
				link.gatt.setCharacteristicNotification(characteristic, true);
				BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				started = link.gatt.writeDescriptor(descriptor);
				break;
		}
		if (!started) {
			// No GATT callback follows a call that failed to start, so the request is failed here
			// to keep the queue moving.
			complete(link, null, BluetoothGatt.GATT_FAILURE);
		}
	}

	private void complete(Link link, byte[] value, int status) {
		GattRequest request;
		synchronized (link) {
			// A callback that arrives with nothing in flight only tries the next request.
			request = link.current;
			link.current = null;
		}
		if (request != null) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				// The property comes from the characteristic UUID, and the request's own callback
				// is skipped.
				onPropertyError(link.device, TAPropertyType.fromUuid(request.getCharacteristic().getUuid()), TACommonDefinitions.TAErrorCode.GattError, "GATT status " + status);
			} else if (request.getCallback() != null) {
				request.getCallback().onOperationCompleted(request, value, status);
			}
		}
		// Runs on success and failure alike, so one failed request does not stall those behind it.
		next(link);
	}
}
