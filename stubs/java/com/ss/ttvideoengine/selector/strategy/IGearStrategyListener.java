/*
 * Stand-in for the TTVideoEngine player (com.ss.ttvideoengine): hears the choice of video
 * quality; the type alone.
 */
package com.ss.ttvideoengine.selector.strategy;

public interface IGearStrategyListener {
}
