/*
 * Stand-in for the TTVideoEngine player (com.ss.ttvideoengine), not served by any package
 * registry and built on native player modules: the type alone, as the app names it only in its
 * strategy helpers, which never run here.
 */
package com.ss.ttvideoengine;

public class TTVideoEngine {
}
