/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;

/** When the phone's Bluetooth turns off, the GAIA link goes down with it. */
public class AdapterStateReceiver extends BroadcastReceiver {
    private final PublicationManager publications;

    public AdapterStateReceiver(PublicationManager publications) {
        this.publications = publications;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        TransportManager transport = TransportManager.current();
        if (state == BluetoothAdapter.STATE_OFF && transport != null) transport.disconnect();
    }
}
