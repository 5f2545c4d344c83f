package com.baidubce.services.bos;

import com.baidubce.Protocol;
import com.baidubce.auth.DefaultBceSessionCredentials;

/**
 * Stand-in for BOS's client configuration (com.baidubce:bce-android-sdk, not served by Maven
 * Central): the endpoint, with or without a scheme, the protocol used when it has none, and the
 * credentials.
 */
public class BosClientConfiguration {
    private String endpoint;
    private Protocol protocol = Protocol.HTTP;
    private DefaultBceSessionCredentials credentials;

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setCredentials(DefaultBceSessionCredentials credentials) {
        this.credentials = credentials;
    }

    public DefaultBceSessionCredentials getCredentials() {
        return credentials;
    }
}
