/*
 * Static helpers around a video engine strategy listener: one forwards a pre-render engine to the
 * listener, and the other two do nothing, with getPreRenderEngine always returning null.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.player;

import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.strategy.EngineStrategyListener;
import com.ss.ttvideoengine.strategy.source.StrategySource;

public final class StrategyListenerUtils {

    public static void notifyPreRenderEngineCreated(EngineStrategyListener listener, TTVideoEngine engine, StrategySource strategySource) {
        // strategySource is ignored, and a null listener throws NullPointerException.
        listener.onPreRenderEngineCreated(engine);
    }

    public static TTVideoEngine getPreRenderEngine(EngineStrategyListener listener, StrategySource strategySource) {
        return null;
    }

    public static void attachEngine(EngineStrategyListener listener, TTVideoEngine engine) {
    }
}
