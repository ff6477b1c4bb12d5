package com.zalvonix.fruitboom.free;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvonix.fruitboom.free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "V1";
  public static final int VERSION_CODE = 505097;
  public static final String VERSION_NAME = "5.0.5097";
}
