package com.jalvafen.mob;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalvafen.mob";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1942004;
  public static final String VERSION_NAME = "19.42.004";
  public static final boolean DEBUG_MESSAGES = false;
}
