/*
 * Makes concurrent token refreshes share one request to the token endpoint. The first caller sets
 * the requesting flag and builds a cached request that stores the returned token in preferences
 * under KEY_APP_TOKEN. It then subscribes a fresh PublishSubject to that request, and callers
 * arriving while the flag is set get the subject and receive the same token. The flag is cleared
 * when the token arrives or the request fails, so the next refresh starts a new request.
 */
package com.lordavia.electrodrumpad.service;

import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppTokenLoader {

    private static final String TAG = AppTokenLoader.class.getSimpleName();
    private static AppTokenLoader instance;

    /**
     * Replaced on each new request. Waiting callers subscribe here and see only what the request
     * emits after they subscribe.
     */
    private PublishSubject<String> tokenSubject;
    private Observable<String> tokenObservable;
    private AtomicBoolean requesting = new AtomicBoolean(false);


    public static synchronized AppTokenLoader getInstance() {
        if (instance == null) {
            instance = new AppTokenLoader();
        }
        return instance;
    }

    private AppTokenLoader() {

    }

    /**
     * 获取Token，返回一个全局共享的Observable。如果在Token请求时，你订阅了它，那么你将同时得到Token
     */
    private synchronized Observable<String> getTokenObservable(boolean asyncMode) {
        // compareAndSet inside a synchronized method picks the one caller that starts a request;
        // the others wait on the subject.
        if (requesting.compareAndSet(false, true)) {
            Logger.debug("AppTokenLoader没有请求，发起一次新的Token请求");
            fetchTokenFromServer(asyncMode);
            // The caller that started the request gets the cached Observable, so it receives the
            // token even if the request has already finished.
            return tokenObservable;
        } else {
            Logger.debug("AppTokenLoader已经有请求，直接返回等待");
        }
        return tokenSubject;
    }

    private void fetchTokenFromServer(Boolean asyncMode) {
        tokenSubject = PublishSubject.create();
        tokenObservable = ApiClient.getInstance().getApiService().getToken(ApiRequestService.APP_ID, ApiRequestService.APP_SECRET)
                .map(new Function<ResponseResult<String>, String>() {
                    @Override
                    public String apply(ResponseResult<String> result) throws Exception {
                        return result.getData();
                    }
                })
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        Logger.debug("存储Token");
                        com.bytedance.sdk.commonsdk.biz.proguard.config.AppPreferences.getInstance().putString("KEY_APP_TOKEN", s);
                        requesting.set(false);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.warn("get Token error", throwable);
                        requesting.set(false);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.debug("doOnComplete");
                    }
                });
        // Without asyncMode, the subscribe below runs on the calling thread while this object's
        // lock is held.
        if (asyncMode) tokenObservable = tokenObservable.subscribeOn(Schedulers.io());
        tokenObservable = tokenObservable.cache();
        tokenObservable.subscribe(tokenSubject);
    }

    /**
     * Reads the stored token; fetchAppToken treats an empty value as missing.
     */
    public String getCachedToken() {
        return com.bytedance.sdk.commonsdk.biz.proguard.config.AppPreferences.getInstance().getString("KEY_APP_TOKEN");
    }

    public Observable<String> getTokenAsync() {
        return getTokenObservable(true);
    }

    public Observable<String> getTokenOnCurrentThread() {
        return getTokenObservable(false);
    }
}
