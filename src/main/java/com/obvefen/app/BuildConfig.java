package com.obvefen.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obvefen.app2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "obvefen";
  // The server address is a setting: system property obvefen.server.url, default the given URL.
  public static final String HTTPDEBUG = System.getProperty("obvefen.server.url", "https://api.vendor.example");
  public static final String HTTPREALSE = System.getProperty("obvefen.server.url", "https://api.vendor.example");
  public static final int VERSION_CODE = 346;
  public static final String VERSION_NAME = "3.46";
  public static final boolean LOG_DEBUG = false;
  public static final String PLATFORM = "obvefen";
  public static final String ENTRANCE = "obvefen";
}
