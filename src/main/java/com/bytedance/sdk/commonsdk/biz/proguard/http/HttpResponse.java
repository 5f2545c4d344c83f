/*
 * Holds one HTTP reply's status code, headers and body, as set in the constructor.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.http;

import java.util.Map;

public class HttpResponse {
    private byte[] body;
    private Map<String, String> headers;
    private int statusCode;

    public HttpResponse(int statusCode, Map<String, String> headers, byte[] body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    /**
     * Returns the stored array itself, so changes made by a caller show in this response.
     */
    public byte[] getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
