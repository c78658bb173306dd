package com.miritro.feeleat;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.miritro.feeleat";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final int VERSION_CODE = 37;

  public static final String VERSION_NAME = "24.2.5";
}
