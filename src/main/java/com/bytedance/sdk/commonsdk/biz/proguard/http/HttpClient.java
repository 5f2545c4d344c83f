/*
 * Declares GET and POST calls over a URL and a header map, with POST adding a byte body, and each
 * returns an HttpResponse.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.http;

import java.util.Map;

public interface HttpClient {

    HttpResponse get(String url, Map<String,String> headers);
    HttpResponse post(String url, byte[] content, Map<String,String> headers);
}
