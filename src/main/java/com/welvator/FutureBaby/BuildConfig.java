package com.welvator.FutureBaby;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.welvator.FutureBaby";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "3.0";
}
