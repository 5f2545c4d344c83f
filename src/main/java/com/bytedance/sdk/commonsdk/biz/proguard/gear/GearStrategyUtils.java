/*
 * Static gear-strategy hooks for the video engine that have no effect. Applying or resetting a
 * strategy returns at once, and the parameter lookup gives nothing.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.gear;

import androidx.annotation.Nullable;

import com.ss.ttvideoengine.model.IVideoModel;
import com.ss.ttvideoengine.selector.strategy.IGearStrategyListener;

import java.util.Map;

public final class GearStrategyUtils {
    // Default hooks: no gear strategy is applied.
    public static void applyStrategy(IGearStrategyListener gearListener, IVideoModel videoModel, Map videoInfoMap, int firstVideoSize, Object params){}

    public static void resetStrategy(IGearStrategyListener gearListener, IVideoModel videoModel, Map videoInfoMap, int resetToGear, Object params) {}

    /**
     * Callers must handle a null result, because no strategy parameters are ever produced here.
     */
    @Nullable
    public static Map getStrategyParams(IGearStrategyListener gearListener, IVideoModel currentVideoModel, Map videoInfoMap, int reason) {
        return null;
    }

}
