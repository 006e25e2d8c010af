/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.requests;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/** Runs the requests the app makes. */
public class RequestManager {
    public void execute(Context context, Request<?, ?, ?> request) {
        request.run(context);
    }
}
