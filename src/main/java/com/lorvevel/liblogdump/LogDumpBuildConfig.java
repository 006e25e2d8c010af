/*
 * Fixed build constants for this library: a release build with debugging off, its package name,
 * and its version code and name.
 */
package com.lorvevel.liblogdump;

public final class LogDumpBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lorvevel.liblogdump";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2022101918;
  public static final String VERSION_NAME = "3.4.2.2022101918";
}
