/* Placeholder for the GAIA client library type Plugin (com.qualcomm.qti, not served). */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

public final class Plugin {
}
