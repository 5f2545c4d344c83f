/*
 * Compile-time constants naming this package and marking a release build with debug off.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.analytics2;

public final class UmengBuildConfig {
  public static final String packageName = "com.lordavia.analyze.umeng";

  public static final String buildType = "release";

  public static final boolean isDebug = false;
}
