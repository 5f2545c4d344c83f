/*
 * Compile-time constants for the player package: its name, a release build type with debug off,
 * and a fixed edition flavor and region.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.player3;

public final class AppBuildConfig {
  public static final String packageName = "com.bytedance.ttsdk.ttplayer";

  public static final String buildType = "release";

  public static final boolean isDebug = false;
  // Field from default config.
    public static final String flavor = "premium_edition";
    /**
     * Region code fixed at "CN" alongside the flavor.
     */
    public static final String region = "CN";
}
