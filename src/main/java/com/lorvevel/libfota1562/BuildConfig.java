package com.lorvevel.libfota1562;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lorvevel.libfota1562";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2022101918;
  public static final String VERSION_NAME = "3.4.2.2022101918";
}
