package org.galvalor.stark;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "org.galvalor.stark";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.1.8-game-16-release";
  public static final String STARK_SDK_VERSION = "2.1.8-game-16";
  public static final boolean LIBRARY_DEBUG = false;
}
