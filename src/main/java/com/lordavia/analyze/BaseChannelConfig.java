package com.lordavia.analyze;

/**
 * The app's distribution channel, given to the analytics service.
 */
public class BaseChannelConfig {
    private final String channel;

    public BaseChannelConfig(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
