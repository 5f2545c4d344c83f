/*
 * Makes subclasses supply a title string and a subtitle string.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.labels;

public abstract class TitledItem {
    public abstract String getTitle();
    public abstract String getSubtitle();
}
