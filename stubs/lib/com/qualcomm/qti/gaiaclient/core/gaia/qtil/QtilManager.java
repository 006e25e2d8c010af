/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil;

import com.qualcomm.qti.gaiaclient.core.gaia.GaiaManager;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;

/** The library's device-feature plugins (ANC, voice assistant, ...): the app uses none of them. */
public class QtilManager {
    public QtilManager(GaiaManager gaia, PublicationManager publications) {
    }

    public void release() {
    }
}
