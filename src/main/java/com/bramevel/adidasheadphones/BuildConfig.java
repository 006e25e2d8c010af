package com.bramevel.adidasheadphones;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bramevel.AdidasHeadphones";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 23080356;
  public static final String VERSION_NAME = "2.1.1";
  public static final Boolean ENABLED = Boolean.parseBoolean("true");
  // Server addresses; runs and tests point them at local stand-ins.
  public static String SPOTIFY_WEB_API_URL = "https://api.spotify.com/v1/";
  public static String NEWSLETTER_API_URL = "https://newsletter.example/api/";
  public static String FIRMWARE_STORE_URL = "https://s3.amazonaws.com";
  // Builds for the Chinese market show other legal links; this build is not one.
  public static final boolean forChineseMarket = false;
}
