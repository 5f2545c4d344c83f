package com.lordavia.electrodrumpad.service;

import com.bytedance.sdk.commonsdk.biz.proguard.config.AppPreferences;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Loader of the user token, the sibling of AppTokenLoader: the token saved at login under
 * "KEY_USER_TOKEN", and its refresh from the server when a request is refused with
 * UserTokenException.
 */
public class TokenLoader {
    private static final String KEY_USER_TOKEN = "KEY_USER_TOKEN";
    private static TokenLoader instance;

    public static synchronized TokenLoader getInstance() {
        if (instance == null) {
            instance = new TokenLoader();
        }
        return instance;
    }

    private TokenLoader() {
    }

    /**
     * The saved user token ("NoUser" after logout, null before any login).
     */
    public String getToken() {
        return AppPreferences.getInstance().getString(KEY_USER_TOKEN);
    }

    /**
     * Asks the server for a new user token in exchange for the saved one, saves it and emits it.
     */
    public Observable<String> getTokenAsync() {
        return ApiClient.getInstance().getApiService().getUserToken(getToken())
                .map(new Function<ResponseResult<String>, String>() {
                    @Override
                    public String apply(ResponseResult<String> result) throws Exception {
                        if (result.getCode() != 0 || result.getData() == null) {
                            throw new ResponseResult.UserTokenException();
                        }
                        return result.getData();
                    }
                })
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String token) throws Exception {
                        AppPreferences.getInstance().putString(KEY_USER_TOKEN, token);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.warn("refresh user token error", throwable);
                    }
                })
                .subscribeOn(Schedulers.io());
    }
}
