/*
 * Holds build-time constants for this library: a release build with debug off, plus its id and
 * version.
 */
package com.lorvevel.libmmi;

public final class BuildInfo {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lorvevel.libmmi";

    public static final String BUILD_TYPE = "release";

    public static final int VERSION_CODE = 2022101918;

    public static final String VERSION_NAME = "3.4.2.2022101918";

}
