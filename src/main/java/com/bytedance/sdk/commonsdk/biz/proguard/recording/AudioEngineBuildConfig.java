/*
 * Compile-time constants that name the audio engine package and mark a release build with debug
 * disabled.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.recording;

public final class AudioEngineBuildConfig {
  public static final String packageName = "com.lordavia.minionsaudioengine";

  public static final String buildType = "release";

  public static final boolean isDebug = false;
}
