package com.lorvevel.libmmi158x;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.lorvevel.libmmi158x";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2022101918;
    public static final String VERSION_NAME = "3.4.2.2022101918";
}
