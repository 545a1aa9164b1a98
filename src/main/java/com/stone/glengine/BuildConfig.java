package com.stone.glengine;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.stone.glengine";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from default config.
  public static final String releaseTime = "20200723-142458";
  public static final String LIBRARY_PACKAGE_NAME = "com.stone.glengine";
  public static final String GIT_COMMIT_ID = "ffc794b";
}
