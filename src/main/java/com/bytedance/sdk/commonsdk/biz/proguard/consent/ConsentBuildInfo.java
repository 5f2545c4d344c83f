/*
 * Compile-time constants giving the library package and marking a release build with debugging
 * off.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.consent;

public final class ConsentBuildInfo {
  public static final String LIBRARY_PACKAGE = "com.lordavia.userdatacollection.core";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
}
