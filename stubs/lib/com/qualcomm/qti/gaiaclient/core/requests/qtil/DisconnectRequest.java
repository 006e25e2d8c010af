/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.bluetooth.TransportManager;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/** Closes the GAIA link. */
public class DisconnectRequest extends Request<Void, Void, Void> {
    public DisconnectRequest() {
        super(null);
    }

    @Override
    public void run(Context context) {
        TransportManager transport = TransportManager.current();
        if (transport != null) transport.disconnect();
    }
}
