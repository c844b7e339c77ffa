package jp.co.draratro.agent.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.draratro.agent.client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kizi";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2021-03-17 16:59:29+0900";
  // Fields from default config.
  public static final String CONFIG_URL_APP_ID = "xea10";
}
