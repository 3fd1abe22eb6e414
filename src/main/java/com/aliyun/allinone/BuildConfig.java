package com.aliyun.allinone;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.aliyun.allinone";
  public static final String BUILD_TYPE = "release";
  public static final long VERSION_CODE = 1L;
  public static final String VERSION_NAME = "7.6.0";
  public static final String BUILD_ID = "48966353";
  public static final String BUILD_TIME = "250829135309";
  public static final String COMMIT_ID = "41fc5b2";
  public static final String COMPONENT_ID = "100000";
  public static final String COMPONENT_LIST = "[rtc]";
  public static final String NATIVE_LIB_NAME = "all_in_one";
}
