/*
 * Compile-time constants giving the library package and marking a release build with debugging
 * off.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.texturerender;

public final class TextureRenderBuildInfo {
  public static final String LIBRARY_PACKAGE = "com.bytedance.ttsdk.tttexturerender";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
}
