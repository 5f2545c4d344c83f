package com.bytedance.sdk.commonsdk.biz.proguard.e7;

/**
 * A product to pay for, with the pay id of its order on the server. The Alipay (a) and WeChat
 * (c) orders carry what their SDKs need to start the payment.
 */
public class b {
    private final String payId;
    private String productId;

    protected b(String payId) {
        this.payId = payId;
    }

    /** A product without a server order; its id is set with g. */
    public static b b() {
        return new b(null);
    }

    /** Sets the product id. */
    public b g(String productId) {
        this.productId = productId;
        return this;
    }


    /** The pay id (order id) on the server, null for a product without an order. */
    public String d() {
        return payId;
    }

    /** An Alipay order: the signed order string for the Alipay SDK. */
    public static class a extends b {
        private final String orderInfo;

        public a(String payId, String orderInfo) {
            super(payId);
            this.orderInfo = orderInfo;
        }

        public String f() {
            return orderInfo;
        }
    }

    /** A WeChat order: the fields of a WeChat pay request. */
    public static class c extends b {
        private final String appId;
        private final String partnerId;
        private final String prepayId;
        private final String nonceStr;
        private final String timeStamp;
        private final String packageValue;
        private final String sign;

        public c(String payId, String appId, String partnerId, String prepayId, String nonceStr,
                 String timeStamp, String packageValue, String sign) {
            super(payId);
            this.appId = appId;
            this.partnerId = partnerId;
            this.prepayId = prepayId;
            this.nonceStr = nonceStr;
            this.timeStamp = timeStamp;
            this.packageValue = packageValue;
            this.sign = sign;
        }

        public String f() {
            return appId;
        }

        public String g() {
            return nonceStr;
        }

        public String i() {
            return packageValue;
        }

        public String j() {
            return partnerId;
        }

        public String k() {
            return prepayId;
        }

        public String l() {
            return sign;
        }

        public String m() {
            return timeStamp;
        }
    }
}
