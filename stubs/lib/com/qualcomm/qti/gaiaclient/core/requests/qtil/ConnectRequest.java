/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.bluetooth.TransportManager;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Opens the GAIA link to a device: progress while connecting, then success or the failure. */
public class ConnectRequest extends Request<Void, Void, BluetoothStatus> {
    private final String address;

    public ConnectRequest(String address, RequestListener<Void, Void, BluetoothStatus> listener) {
        super(listener);
        this.address = address;
    }

    @Override
    public void run(Context context) {
        TransportManager transport = TransportManager.current();
        if (transport == null) {
            onError(BluetoothStatus.NO_BLUETOOTH);
            return;
        }
        onProgress(null);
        transport.connect(address, status -> {
            if (status == null) onSuccess(null);
            else onError(status);
        });
    }
}
