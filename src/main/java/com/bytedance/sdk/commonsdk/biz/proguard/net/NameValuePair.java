package com.bytedance.sdk.commonsdk.biz.proguard.net;

/**
 * A name and its value, such as one parameter of a URL query.
 */
public interface NameValuePair {
    String getName();

    String getValue();
}
