package com.bytedance.sdk.commonsdk.biz.proguard.e5;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The ads and content of an ad/content SDK as the screens use them: ads shown in containers,
 * ad slots loaded through callbacks, and the content fragments.
 */
public interface d {
    void b(ViewGroup rootView, String adPosition);

    /**
     * The short-drama fragment, or null when there is none.
     */
    Fragment d();

    void e(ViewGroup rootView, String adPosition);

    /**
     * Loads the first ad slot and hands the loaded ad to the callback.
     */
    void h(g listener);

    void i(ViewGroup rootView);

    void j(Activity activity);

    /**
     * Loads the second ad slot and hands the loaded ad to the callback.
     */
    void k(g listener);

    void l(ViewGroup rootView);

    /**
     * The novel fragment, or null when there is none.
     */
    Fragment n();

    void o(ViewGroup rootView);

    /**
     * Releases the SDK's widgets and ads.
     */
    void onDestroy();

    /**
     * A further content fragment, or null when there is none.
     */
    Fragment p();

    void r(Activity activity);

    void t(ViewGroup rootView);

    void u(Activity activity);

    /**
     * Loads the third ad slot and hands the loaded ad to the callback.
     */
    void w(g listener);

    /**
     * Loads the fourth ad slot and hands the loaded ad to the callback.
     */
    void x(g listener);

    void y(ViewGroup rootView, String adPosition);

    void z(ViewGroup rootView, String adPosition);

    /**
     * A loaded ad of a slot.
     */
    interface a {
        /**
         * Shows the ad in the container, keeping what the container holds.
         */
        void a(ViewGroup container);

        /**
         * Shows the ad in the container in place of what it holds.
         */
        void b(ViewGroup container);

        void destroy();
    }

    /**
     * Receives the loaded ad of a slot.
     */
    interface g {
        void b(a ad);
    }
}
