/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.gaia.GaiaManager;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.libraries.upgrade.data.ConfirmationOptions;

/** Answers a confirmation the upgrade asked for. */
public class ConfirmationRequest extends Request<Void, Void, Void> {
    private final UpgradeConfirmation confirmation;
    private final ConfirmationOptions option;

    public ConfirmationRequest(UpgradeConfirmation confirmation, ConfirmationOptions option,
                               RequestListener<Void, Void, Void> listener) {
        super(listener);
        this.confirmation = confirmation;
        this.option = option;
    }

    @Override
    public void run(Context context) {
        GaiaManager gaia = GaiaManager.current();
        if (gaia != null && gaia.getUpgrader().confirm(confirmation, option)) onSuccess(null);
        else onError(null);
    }
}
