/*
 * Holds a mutable on/off flag, off by default, and a label that starts empty.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.config2;

public class Config2 {
    public boolean enabled = false;
    public String label = "";
}
