/*
 * Shared base for every ad object. It holds the ad's identity (id, source, group, scene), a
 * descriptor filled by setPlatform, setPosition, setType and setExtra, a list of listeners, an
 * event tracker and a logger. Subclasses call the protected onAd* methods when the platform
 * reports a request, load, show, click, close, reward or error. Each of those logs, reports a
 * named event to the tracker, or calls the listeners, or some mix of these. The loaded flag gates
 * the load notification, so listeners hear about a load once until i() resets it. The logger must
 * be set before any onAd* callback runs, because getLogger() is used without a null check.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 所有广告的基类
 */
public abstract class AdBase implements com.bytedance.sdk.commonsdk.biz.proguard.e5.b,
        com.bytedance.sdk.commonsdk.biz.proguard.e5.i {
    /**
     * Filled by addListener, which creates the list on first use and drops nulls. Every onAd*
     * method checks it for null because no listener may ever have been added.
     */
    protected List<com.bytedance.sdk.commonsdk.biz.proguard.e5.a> listeners;

    private com.bytedance.sdk.commonsdk.biz.proguard.adconfig.EventCallback tracker;
    private com.bytedance.sdk.commonsdk.biz.proguard.g5.a logger;
    private String adId;
    /**
     * 广告来源
     */
    private String adSource;
    /**
     * 广告组
     */
    private String adGroup;
    private String sceneName=null;
    /**
     * Created by whichever of setPlatform, setPosition, setType or setExtra runs first. The
     * getters return null until then, but reportEvent and buildEventName read it without checking.
     */
    protected com.bytedance.sdk.commonsdk.biz.proguard.d5.a adInfo;


    /**
     * Static, so all instances share it. It is created on first use and maps prefixed keys to
     * short codes. Names with no code are cached as null, so each if-chain runs once per distinct
     * name.
     */
    private static HashMap<String,String> codeCache;
    /**
     * Set by onAdLoaded2 on the first load and cleared by i(). It decides whether listeners hear
     * about a load.
     */
    private boolean loaded =false;
    private boolean preload=false;
    private boolean shown = false;
    public static final String KEY_GENDER="gender";
    public static final String KEY_YOB="yob";
    public static final String KEY_APP_KEYWORDS="app_keywords";
    public static final String KEY_CATEGORIES="categories";
    public static final String KEY_USER_KEYWORDS="user_keywords";

    public AdBase() {
    }
    //获得，Context转换到Activity
    @Nullable
    public static Activity getActivity(Context context){
        // Walks down the wrapper chain; for example, a themed wrapper around an Activity yields
        // that Activity. If the chain reaches a context that is not a ContextWrapper without
        // finding an Activity, the result is null.
        while (context instanceof ContextWrapper){
            if (context instanceof Activity){
                return (Activity) context;
            }
            context=((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
    @Nullable
    private String buildEventName(com.bytedance.sdk.commonsdk.biz.proguard.d5.a adInfo,String event ){
        String adName=adInfo.a();
        String adType=adInfo.c();
        String adPosition=adInfo.b();
        if (TextUtils.isEmpty(adName)||TextUtils.isEmpty(adType)||TextUtils.isEmpty(adPosition)){
            return null;
        }
        String type;
        String pos;
        String name;
        if (codeCache==null) {
            codeCache = new HashMap<>();
        }
        // Each category uses its own key prefix (a, p, t), so a string such as "splash" is cached
        // separately as a position and as a type.
        String cacheName="a"+adName;
        // Seven platform names map to short codes; any other name maps to null, and that null is
        // cached too.
        if (!codeCache.containsKey(cacheName)){
            if ("xiaomi".equals(adName)){
                adName="xm";
            }else if ("oppo".equals(adName)){
                adName="op";
            }else if ("gdt".equals(adName)){
                adName="gdt";
            }else if ("admob".equals(adName)){
                adName="adm";
            }else if ("facebook".equals(adName)){
                adName="fb";
            }else if ("baidu".equals(adName)){
                adName="bd";
            }else if ("adhub".equals(adName)){
                adName="adh";
            }else{
                adName=null;
            }
            codeCache.put(cacheName,adName);
        }else{
            adName=codeCache.get(cacheName);
        }
        cacheName="p"+adPosition;
        if (!codeCache.containsKey(cacheName)){
            if ("splash".equals(adPosition)){
                pos="sp";
            }else if ("exit_menu".equals(adPosition)){
                pos="em";
            }else if ("main_banner".equals(adPosition)){
                pos="mb";
            }else if ("setting_page".equals(adPosition)){
                pos="st";
            }else if ("interstitial".equals(adPosition)){
                pos="in";
            }else if ("interstitial_window".equals(adPosition)){
                pos="inw";
            }else if ("item_list".equals(adPosition)){
                pos="lst";
            }else if ("item_list_big".equals(adPosition)){
                pos="lstb";
            }else if ("reward".equals(adPosition)){
                pos="re";
            }else{
                pos=null;
            }
            codeCache.put(cacheName,pos);
        }else{
            pos=codeCache.get(cacheName);
        }
        cacheName="t"+adType;
        if (!codeCache.containsKey(cacheName)) {
            if ("interstitial".equals(adType)) {
                type = "i";
            } else if ("banner".equals(adType)) {
                type = "b";
            } else if (adType.startsWith("native")) {
                type = "n";
            } else if ("splash".equals(adType)) {
                type = "s";
            } else if ("reward".equals(adType)) {
                type = "r";
            } else {
                type = null;
            }
            codeCache.put(cacheName, type);
        }else{
            type=codeCache.get(cacheName);
        }
        // An unknown value in any one category makes the whole name null rather than a partial
        // name.
        if (adName==null||pos==null||type==null){
            return null;
        }
        name = adName + "_" + pos + "_" + type + "_ad_" + event;
        getLogger().a("EventLogger", name);
        return name;
    }


    /**
     * Sends the event id with the platform, type and position as key/value pairs. Nothing is sent
     * until setTracker has been called.
     */
    private void reportEvent( String id) {
        if (tracker==null){
            return;
        }
        String name=adInfo.a();
        String type=adInfo.c();
        String position=adInfo.b();
        // One platform name is reported under a different name; the descriptor itself is not
        // changed.
        if (name.equals("reaper"))
            name="yifan";
        tracker.onEvent(id, new String[]{"adName",name},new String[]{"adType",type},new String[]{"adPosition",position});
    }


    public void setTracker(com.bytedance.sdk.commonsdk.biz.proguard.adconfig.EventCallback tracker) {
        this.tracker = tracker;
    }


    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * 设置广告来源
     */
    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public void setAdGroup(String adGroup) {
        this.adGroup = adGroup;
    }

    protected void setSceneName(String sceneName ){
        this.sceneName =sceneName;
    }

    /**
     * Each of these four setters creates the descriptor on demand, so they can be called in any
     * order.
     */
    public void setPlatform(String platform){
        if (adInfo==null){
            adInfo=new com.bytedance.sdk.commonsdk.biz.proguard.d5.a();
        }
        adInfo.e(platform);
    }
    public void setPosition(String position){
        if (adInfo==null){
            adInfo=new com.bytedance.sdk.commonsdk.biz.proguard.d5.a();
        }
        adInfo.f(position);
    }
    public void setType(String type){
        if (adInfo==null){
            adInfo=new com.bytedance.sdk.commonsdk.biz.proguard.d5.a();
        }
        adInfo.g(type);
    }
    public void setExtra(String extra){
        if (adInfo==null){
            adInfo=new com.bytedance.sdk.commonsdk.biz.proguard.d5.a();
        }
        adInfo.h(extra);
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    protected void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setLogger(com.bytedance.sdk.commonsdk.biz.proguard.g5.a logger) {
        this.logger = logger;
    }

    public void clearListeners() {
        if (listeners != null)
            listeners.clear();
    }

    /**
     * A null listener still causes the empty list to be created but is not added. Duplicates are
     * not filtered, so a listener added twice hears each event twice.
     */
    public void addListener(com.bytedance.sdk.commonsdk.biz.proguard.e5.a listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    public String getAdId() {
        return adId;
    }

    @Override
    public void destroy() {
        clearListeners();

    }

    public String getAdSource() {
        return adSource;
    }

    public String getAdGroup() {
        return adGroup;
    }

    public String getSceneName() {
        return sceneName;
    }

    @Nullable
    public String getPlatform(){
        return adInfo==null?null:adInfo.a();
    }
    @Override
    public void i(ViewGroup _adContainer) {
        setLoaded(false);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Nullable
    public String getPosition(){
        return adInfo==null?null:adInfo.b();
    }
    @Nullable
    public String getType() {
        return adInfo==null?null:adInfo.c();
    }
    @Nullable
    public String getExtra(){
        return adInfo==null?null:adInfo.d();
    }


    @Override
    public void j(ViewGroup _adContainer) {

    }

    public com.bytedance.sdk.commonsdk.biz.proguard.adconfig.EventCallback getTracker() {
        return tracker;
    }

    protected com.bytedance.sdk.commonsdk.biz.proguard.g5.a getLogger() {
        return logger;
    }

    public boolean isPreload() {
        return preload;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * True once the ad has reported that it is showing.
     */
    public boolean isShown() {
        return shown;
    }

    /**
     * Logs, reports adClick, then calls c() on each non-null listener. If one listener throws, the
     * exception is caught and printed, and the listeners after it are skipped for this event.
     */
    protected void onAdClicked2() {
        //广告点击回调
        getLogger().a("AdClicked", "onAdCallbackClicked");
        reportEvent("adClick");
        if (listeners != null) {
            try {
                for (com.bytedance.sdk.commonsdk.biz.proguard.e5.a listener : listeners) {
                    if (listener != null)
                        listener.c();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Unlike the other callbacks, it sends no tracker event. It only logs and calls d() on each
     * listener, and it stops on an exception in the same way.
     */
    protected void onAdClosed() {
        //广告关闭回调
        getLogger().a("AdClicked", "onAdCallbackClicked");
        if (listeners != null) {
            try {
                for (com.bytedance.sdk.commonsdk.biz.proguard.e5.a listener : listeners) {
                    if (listener != null)
                        listener.d();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reports adError and passes the message unchanged to g() on each listener.
     */
    protected void onAdError(String message) {
        //广告失败回调
        getLogger().a("AdCallback", "onAdCallbackError:" + message);
        reportEvent("adError");
        if (listeners != null) {
            try {
                for (com.bytedance.sdk.commonsdk.biz.proguard.e5.a listener : listeners) {
                    if (listener != null)
                        listener.g(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void onAdLoaded2() {
        // The tracker sees every load, but listeners get h() only on the first load after
        // construction or after i() cleared the flag. The flag is set before the loop, so a load
        // triggered again from inside a listener does not notify a second time.
        reportEvent("adLoaded");
        if (!isLoaded()) {
            setLoaded(true);

            //只在首次加载时通知监听器
            getLogger().a("AdCallback", "onAdCallbackLoaded");
            if (listeners != null) {
                try {
                    for (com.bytedance.sdk.commonsdk.biz.proguard.e5.a listener : listeners) {
                        if (listener != null)
                            listener.h();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Request and reward only log and report; no listener is called.
     */
    protected void onAdRequested() {
        //开始加载回调
        getLogger().a("AdCallback", "onAdCallbackRequest:");
        reportEvent("adReq");
    }

    protected void onAdRewarded() {
        //奖励回调
        getLogger().a("AdCallback", "onAdCallbackRewarded:");
        reportEvent("adRewarded");
    }


    protected void onAdShown() {
        //广告显示回调
        shown = true;
        getLogger().a("AdCallback", "onAdCallbackShow:");
        reportEvent("adShow");
    }
    protected void onAdReset() {
    }


}
