/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx): one drama.
 */
package com.bytedance.sdk.djx.model;

public class DJXDrama {
    public long id;
}
