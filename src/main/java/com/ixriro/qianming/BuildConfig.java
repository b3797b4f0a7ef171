package com.ixriro.qianming;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixriro.qianming";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 59;
  public static final String VERSION_NAME = "3.9.9.3";
}
