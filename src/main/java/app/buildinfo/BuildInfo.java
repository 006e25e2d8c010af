/*
 * Fixed compile-time constants for this build: a release build type, debugging off, the package
 * name, and the version code and name.
 */
package app.buildinfo;

public final class BuildInfo {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.lorvevel.libbase";
    public static final int VERSION_CODE = 2022101918;
    public static final String VERSION_NAME = "3.4.2.2022101918";
}
