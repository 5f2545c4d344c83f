/*
 * Stand-in for the TTVideoEngine player (com.ss.ttvideoengine): a video's model; the type alone.
 */
package com.ss.ttvideoengine.model;

public interface IVideoModel {
}
