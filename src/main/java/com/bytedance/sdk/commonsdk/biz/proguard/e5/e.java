package com.bytedance.sdk.commonsdk.biz.proguard.e5;

import android.app.Application;

/**
 * Control of an ad/content SDK: its set-up, start and state listeners.
 */
public interface e {
    /**
     * Prepares the SDK once it is started.
     */
    void a();

    /**
     * Adds a state listener.
     */
    void c(a listener);

    /**
     * True once the SDK has started.
     */
    boolean f();

    /**
     * Starts the SDK.
     */
    void g(boolean testMode);

    void m(a listener);

    boolean q();

    /**
     * Removes a state listener.
     */
    void s(a listener);

    /**
     * Hands the SDK the application and its identity.
     */
    void v(Application application, c config);

    /**
     * State listener of the SDK.
     */
    interface a {
        void a(boolean started);

        void b(boolean inited);

        /**
         * The SDK is ready (true) to load ads, or no longer is.
         */
        void c(boolean ready);
    }
}
