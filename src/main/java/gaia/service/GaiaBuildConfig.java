/*
 * Holds constant build metadata for a client core package, built as release with debugging off.
 */
package gaia.service;

public final class GaiaBuildConfig {
    public static final String packageName = "com.qualcomm.qti.gaiaclient.core";
    public static final String buildType = "release";
    public static final boolean isDebug = false;
}
