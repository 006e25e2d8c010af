/*
 * Holds compile-time constants describing a library build, marked as a release build with
 * debugging off.
 */
package app.firebase.buildinfo;

final public class LibraryBuildInfo {

  public static final String libraryPackage = "com.google.firebase.messaging.ktx";
  public static final String buildType = "release";
  public static final String flavor = "unspecified";
  public static final boolean isDebug = false;
}
