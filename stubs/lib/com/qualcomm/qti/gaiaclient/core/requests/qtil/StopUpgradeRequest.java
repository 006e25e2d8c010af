/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.gaia.GaiaManager;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/** Asks the device to abort the upgrade; success when it confirms. */
public class StopUpgradeRequest extends Request<Void, Void, Void> {
    public StopUpgradeRequest(RequestListener<Void, Void, Void> listener) {
        super(listener);
    }

    @Override
    public void run(Context context) {
        GaiaManager gaia = GaiaManager.current();
        if (gaia == null || !gaia.getUpgrader().abort(this)) onError(null);
    }

    /** Called by the upgrader when the device confirms the abort. */
    public void aborted() {
        onSuccess(null);
    }
}
