/*
 * Base for splash ads: holds the activity, the splash id and a timeout, and passes each ad event
 * to every entry of the inherited listeners collection. Each notifier does nothing when that
 * collection is null. Each one catches any exception and prints its trace, so a failing listener
 * ends that loop without reaching the caller. Video events go only to listeners that implement
 * VideoAdListener, and onAdError also asks the object given through setInitState whether a retry
 * is running.
 */
package com.lordavia.ad.base;

import android.app.Activity;

import com.bytedance.sdk.commonsdk.biz.proguard.e5.a;
import com.lordavia.ad.AbstractStrategyAd;

public abstract class AbstractSplashAd extends BaseAdConfig {

    protected Activity activity;
    protected SplashAdListener listener;
    protected String splashId;
    /**
     * 15 * 1000 = 15000 by default. Subclasses change it only through the protected setTimeout,
     * which, unlike AdLoadConfigBuilder, accepts any value.
     */
    protected long timeout = 15 * 1000;
    /**
     * Read by onAdError to decide whether video listeners get the error. It stays null until
     * setInitState is called.
     */
    private AbstractStrategyAd initState;

    /**
     * Type and position are both fixed to "splash" here. The deprecated listener field is left
     * unset.
     */
    public AbstractSplashAd(Activity activity, String splashId) {
        this.activity = activity;
        this.splashId = splashId;
        setType("splash");
        setPosition("splash");
    }

    @Deprecated
    public SplashAdListener getListener() {
        return listener;
    }

    /**
     * Only VideoAdListener entries get the not-initialised message, through their g method. Other
     * listeners hear nothing.
     */
    protected void notifyNotInit() {
        if(listeners != null) {
            try {
                for(a l : listeners) {
                    if(l instanceof VideoAdListener) {
                        ((VideoAdListener) l).g("ReaperAdSDK is not init");
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void notifyVideoStart() {
        if(listeners != null) {
            try {
                for(a l : listeners) {
                    if(l instanceof VideoAdListener) {
                        ((VideoAdListener) l).onVideoStart();
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setInitState(AbstractStrategyAd initState) {
        this.initState = initState;
    }

    protected void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * A no-op in this class. A subclass has to override it for preloading to do anything.
     */
    public void onPreload(Class adClass){

    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    protected void onAdClicked2() {
        if(listeners != null) {
            try {
                for(a l : listeners) {
                    l.c();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAdClosed() {
        if(listeners != null) {
            try {
                for(a l : listeners) {
                    if(l instanceof VideoAdListener) {
                        ((VideoAdListener) l).onVideoStart();
                    }
                    l.d();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-video listeners get g(error) in a first pass. Video listeners get it in a second pass,
     * and only when initState reports it is not retrying. If setInitState was never called, the
     * second pass throws on the null initState and the exception is caught, so video listeners are
     * not told.
     */
    @Override
    protected void onAdError(String error) {
        if(listeners != null) {
            try {
                for(a l : listeners) {
                    if(!(l instanceof VideoAdListener)) {
                        l.g(error);
                    }
                }
                if(!initState.isRetrying()) {//非多次重试加载
                    for(a l : listeners) {
                        if(l instanceof VideoAdListener) {
                            ((VideoAdListener) l).g(error);
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAdLoaded2() {
        if(listeners != null) {
            try {
                for(a l : listeners) {
                    l.h();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface VideoAdListener extends a {
        void onVideoClicked();
        void onVideoStart();
    }

    @Deprecated
    public interface SplashAdListener extends a {
        void onAdLoaded();
        void onAdShow();
        void onAdClicked();
        void onVideoClicked();
        void onFailed(String error);
    }
}
