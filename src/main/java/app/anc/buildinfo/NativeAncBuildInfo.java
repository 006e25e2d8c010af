/*
 * Holds constant build metadata for a native library: a release build type with debugging off,
 * plus a fixed version code and name.
 */
package app.anc.buildinfo;

public final class NativeAncBuildInfo {
    public static final String libraryPackage = "com.lorvevel.libNativeAnc";
    public static final String buildType = "release";
    public static final int versionCode = 2020072716;
    public static final String versionName = "1.6.0.072716";
    public static final boolean isDebug = false;
}
