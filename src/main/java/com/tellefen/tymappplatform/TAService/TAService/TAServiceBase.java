/*
 * Base of the TA services: takes the DeviceController for its protocol type from ProtocolFactory,
 * listens to it (a subclass overrides the events it handles) and keeps the callbacks it reports to.
 * deviceConnected opens the controller's link to the device, deviceDisconnected closes it.
 */
package com.tellefen.tymappplatform.TAService.TAService;

import android.content.Context;

import com.tellefen.tymappplatform.TAProtocol.TAProtocol.DeviceController;
import com.tellefen.tymappplatform.TAProtocol.TAProtocol.DeviceEventListener;
import com.tellefen.tymappplatform.TAProtocol.TAProtocol.ProtocolFactory;
import com.tellefen.tymappplatform.TAProtocol.TAProtocol.TADevice;
import com.tellefen.tymappplatform.TAProtocol.TAProtocol.TAProtocol;
import com.tellefen.tymappplatform.utils.TACommonDefinitions;
import com.tellefen.tymappplatform.utils.TAPropertyType;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subclasses choose the callback type T they report to and override only the listener events they
 * handle.
 */
public abstract class TAServiceBase<T extends TAServiceCallback> implements DeviceEventListener {
    protected final DeviceController controller;
    /**
     * Copy-on-write, so a subclass can iterate it to report while callbacks are being registered.
     */
    protected final List<T> callbacks = new CopyOnWriteArrayList<>();

    public TAServiceBase(Context context, TAProtocol.ProtocolType type, HashMap<String, Object> config) {
        try {
            // The factory builds the controller reflectively. A failure becomes an unchecked
            // exception, so no service exists without a controller.
            controller = ProtocolFactory.getInstance().getProtocol(context, type, config);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // From here on, the controller delivers device events to this service's handlers.
        controller.addListener(this);
    }

    public void registerCallback(T callback) {
        // A callback registered twice is kept once, so each report reaches it only once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void deviceConnected(TADevice device) {
        // Hands the device to the controller; this method neither waits for nor reports the link
        // state.
        controller.connect(device);
    }

    public void deviceDisconnected(TADevice device) {
        controller.disconnect(device);
    }

    /**
     * Empty defaults, so a subclass overrides only the events it needs and the rest are ignored.
     */
    @Override
    public void onDataReceived(TADevice peripheral, int type, byte[] data) {
    }

    @Override
    public void onConnectionChanged(TADevice peripheral, int event) {
    }

    @Override
    public void onPropertiesChanged(TADevice peripheral, HashMap<TAPropertyType, Object> values) {
    }

    @Override
    public void onPropertiesRead(TADevice peripheral, HashMap<TAPropertyType, Object> values, TACommonDefinitions.TAErrorCode code, String error) {
    }

    @Override
    public void onPropertySet(TADevice peripheral, TAPropertyType property, TACommonDefinitions.TAErrorCode code, String error) {
    }

    @Override
    public void onPropertyGet(TADevice peripheral, TAPropertyType property, Object value, TACommonDefinitions.TAErrorCode code, String error) {
    }

    /**
     * Property errors from the controller are dropped unless a subclass overrides this handler.
     */
    @Override
    public void onPropertyError(TADevice peripheral, TAPropertyType property, TACommonDefinitions.TAErrorCode code, String error) {
    }
}
