/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.gaia;

import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.upgrade.Upgrader;

/** Receives every GAIA frame from the link and hands it to the upgrade plugin. */
public class GaiaManager {
    private static volatile GaiaManager current;
    private final Upgrader upgrader;

    public GaiaManager(PublicationManager publications) {
        upgrader = new Upgrader(publications);
        current = this;
    }

    public static GaiaManager current() {
        return current;
    }

    public Upgrader getUpgrader() {
        return upgrader;
    }

    public void onFrame(byte[] frame) {
        upgrader.onFrame(frame);
    }

    public void release() {
        upgrader.reset();
        if (current == this) current = null;
    }
}
