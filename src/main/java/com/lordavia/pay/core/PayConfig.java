/*
 * Holds one channel's settings: the PayChannel, the OrderRequester used to look up products and
 * create orders, an int mode that defaults to MODE_SUBSCRIBE, and the PayType. Instances come only
 * from PayConfigBuilder. Its withChannel must be called first, because it creates the config and
 * picks the type from the channel's class; withMode and withRequester then write into that config.
 */
package com.lordavia.pay.core;

public class PayConfig {

    public static final int MODE_PURCHASE = 0;
    public static final int MODE_SUBSCRIBE = 1;

    private PayChannel channel;
    private PayManager.OrderRequester requester;
    /**
     * Passed unchanged to OrderRequester.createOrder, and sent as is_international while purchases
     * are restored.
     */
    private int mode = MODE_SUBSCRIBE; // 默认
    private PayType type;

    /**
     * Delegates to the channel, so a channel must already be set.
     */
    public Boolean supportsMode(PayManager.PayMode payMode){
        return this.channel.supportsMode(payMode);
    }

    protected Boolean hasRequester() {
        if (requester == null) {
            return false;
        }
        return true;
    }

    protected PayType getType() {
        return type;
    }

    public int getMode() {
        return mode;
    }

    protected PayManager.OrderRequester getRequester() {
        return requester;
    }

    protected PayChannel getChannel() {
        return channel;
    }

    private PayConfig(PayType type) {
        this.type=type;
    }

    public enum PayType {
        WECHAT_PAY, ALI_PAY, HUAWEI_PAY
    }

    public static class PayConfigBuilder<T extends PayChannel> {
        private PayConfig config;

        public PayConfigBuilder<T> withChannel(T channel) {
            // The checks run in order, so a channel that implements more than one of these types
            // gets the first type that matches.
            if(channel instanceof com.bytedance.sdk.commonsdk.biz.proguard.d7.c) {
                config = new PayConfig(PayType.WECHAT_PAY);
            } else if(channel instanceof PayProvider) {
                config = new PayConfig(PayType.HUAWEI_PAY);
            } else if(channel instanceof com.bytedance.sdk.commonsdk.biz.proguard.d7.b){
                config = new PayConfig(PayType.ALI_PAY);
            }
            config.channel = channel;
            return this;
        }

        public PayConfig build() {
            return config;
        }

        public PayConfigBuilder<T> withMode( int mode){
            config.mode = mode;
            return this;
        }

        public PayConfigBuilder<T> withRequester(PayManager.OrderRequester requester) {
            config.requester = requester;
            return this;
        }
    }
}
