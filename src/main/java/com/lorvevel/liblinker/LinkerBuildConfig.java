/*
 * Build-time constants; LinkManager logs VERSION_NAME when constructed, and the flags mark a
 * non-debug release build.
 */
package com.lorvevel.liblinker;

public final class LinkerBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lorvevel.liblinker";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2022101918;
  public static final String VERSION_NAME = "3.4.2.2022101918";
}
