package com.solmebex.yumeiadv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solmebex.yumeiadv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyonghui";
  public static final int VERSION_CODE = 1008;
  public static final String VERSION_NAME = "1.2.1";
}
