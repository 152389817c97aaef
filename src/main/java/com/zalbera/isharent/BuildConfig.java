package com.zalbera.isharent;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalbera.isharent";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "a360";
  public static final int VERSION_CODE = 53;
  public static final String VERSION_NAME = "2.0.2";
}
