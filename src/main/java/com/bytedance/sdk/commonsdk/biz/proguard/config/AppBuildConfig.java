/*
 * Fixes build settings as compile-time constants: debug flag, package identifiers, build type,
 * flavor names, version and server environment.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.config;

public final class AppBuildConfig {
  /**
   * Static final primitives and strings are inlined into callers, so code that reads them must be
   * recompiled after a change.
   */
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.drumpad";
  public static final String PRO_APPLICATION_ID = "com.example.drumpad.pro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR_MI_PROD = "miProd";
  public static final String FLAVOR_MI = "mi";
  public static final String FLAVOR_PROD = "prod";
  public static final int VERSION_CODE = 168;
  public static final String VERSION_NAME = "3.12.2";
  public static final String EXTRA = "";
  public static final String SERVER_URL = "https://server.example";
  public static final String ENVIRONMENT = "prod";
}
