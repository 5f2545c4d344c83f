package com.bytedance.sdk.commonsdk.biz.proguard.f6;

import com.lordavia.electrodrumpad.entity.LightKitBean;

/**
 * Listener of light-kit downloads: the kit and its download progress in percent.
 */
public interface a {
    void a(LightKitBean lightKitBean, int progress);
}
