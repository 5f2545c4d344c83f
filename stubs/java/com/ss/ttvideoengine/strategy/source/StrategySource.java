/*
 * Stand-in for the TTVideoEngine player (com.ss.ttvideoengine): a video source of the preload
 * strategy; the type alone.
 */
package com.ss.ttvideoengine.strategy.source;

public interface StrategySource {
}
