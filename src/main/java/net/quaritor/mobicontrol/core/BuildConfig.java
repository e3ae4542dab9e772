package net.quaritor.mobicontrol.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean IS_FORCED_DEBUG_BUILD = false;
  public static final String LIBRARY_PACKAGE_NAME = "net.quaritor.mobicontrol.core";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2026.1.0 Build 1250";
  public static final int VERSION_CODE = 261001250;
  public static final boolean IS_PENTEST_BUILD = false;
  public static final String releasedJsCustomApiVersion = "1.10";
  public static final String upcomingJsCustomApiVersion = "1.11";
  public static final int releasedJsCustomApiLevel = 11;
  public static final int upcomingJsCustomApiLevel = 12;
}
