package com.evravik.noralighting;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.evravik.noralighting";
  public static final String BUILD_TYPE = "store";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "1.2.1";
  public static final Boolean CRASHLYTICS_ENABLED = true;
  public static final String BASE_WEB_URL = "http://vendor.example";
  public static final String FAQ_WEB_URL = "http://www.vendor.example/uploads/specs/Setup-Manual-PRISM-Smart-LED-Retrofit_v1.1.pdf";
  public static final String CLIENT_ID = "YOUR_CLIENT_ID";
  public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
  public static final String POOL_KEY = "ControLIT Prod";
  public static final String POOL_ID = "YOUR_POOL_ID";
  public static final String IDENTITY_POOL_ID = "YOUR_IDENTITY_POOL_ID";
}
