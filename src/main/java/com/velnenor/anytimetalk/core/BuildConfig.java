package com.velnenor.anytimetalk.core;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.velnenor.anytimetalk.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "standard";
  public static final int VERSION_CODE = 4300807;
  public static final String VERSION_NAME = "2.0.13.A.0.7";
  public static final String PARAM_CONSTANT_HEX_CODED_BYTE_ARRAY_IN_CODE =
      "YOUR_PARAM_HEX_PART_2";
  public static final String KEY_CONSTANT_IN_SECOND_CODE = "YOUR_KEY_PART_2";
}
