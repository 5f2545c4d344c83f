/*
 * Stand-in for the TTVideoEngine player (com.ss.ttvideoengine): hears the engines that the
 * preload strategy creates.
 */
package com.ss.ttvideoengine.strategy;

import com.ss.ttvideoengine.TTVideoEngine;

public interface EngineStrategyListener {
    void onPreRenderEngineCreated(TTVideoEngine engine);
}
