/*
 * Runs WeChat sign-in in two halves joined by the static pendingCallback: login stores the
 * caller's callback and sends a SendAuth request, and later WXEntryActivity passes WeChat's reply
 * to onAuthResponse. onAuthResponse takes and clears the callback, then on success trades the code
 * on an io thread for an access token and openid, and those for the profile. The WeiXinInfo or the
 * error reaches the callback on the main thread. The constructor must run first, because it puts
 * the id and secret into WechatKeyHolder, which both fetchUserInfo and WXEntryActivity read.
 */
package com.lordavia.thirdparty.wechat;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.commonsdk.biz.proguard.wechat.WechatKeyHolder;
import com.google.gson.Gson;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.thirdparty.entity.wx.WechatKey;
import com.lordavia.thirdparty.entity.wx.WeiXinInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * WeChat login: sends the WeChat auth request, and when WeChat answers through WXEntryActivity
 * exchanges the code for the user's profile (WeChat's sns/oauth2 and sns/userinfo web API).
 */
public class WeChatLoginHelper {
    /**
     * Base of both web calls; fetchUserInfo appends oauth2/access_token and then userinfo to it.
     */
    private static final String WX_API = "https://api.weixin.qq.com/sns/";
    /**
     * The callback of the login in progress, answered when WXEntryActivity gets WeChat's reply.
     */
    private static com.bytedance.sdk.commonsdk.biz.proguard.wechat.WeChatLoginCallback pendingCallback;

    private final IWXAPI api;

    public WeChatLoginHelper(Context context, String appId, String appSecret) {
        // Stored first so that WXEntryActivity and fetchUserInfo, which have no reference to this
        // helper, can read the app id and secret later.
        WechatKeyHolder.initWechatKey(appId, appSecret);
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    public boolean isWeChatInstalled(Activity activity) {
        return api.isWXAppInstalled();
    }

    /**
     * Without WeChat the callback's onCancel() (no WeChat) is called at once.
     */
    public void login(Activity activity, com.bytedance.sdk.commonsdk.biz.proguard.wechat.WeChatLoginCallback callback) {
        if (!api.isWXAppInstalled()) {
            callback.onCancel();
            return;
        }
        // Set before sendReq because the answer comes back later through WXEntryActivity. Only one
        // login can wait at a time: a second call before the answer replaces the stored callback.
        pendingCallback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "electrodrumpad_login";
        if (!api.sendReq(req)) {
            // A request that was not sent will get no answer, so the stored callback is dropped
            // and the error goes straight to the caller.
            pendingCallback = null;
            callback.onError("WeChat auth request not sent");
        }
    }

    /**
     * WeChat's answer to the auth request, from WXEntryActivity.
     */
    public static void onAuthResponse(BaseResp resp) {
        // The callback is taken and cleared before anything else, so each login is answered at
        // most once. A reply with no login waiting finds null and is ignored.
        final com.bytedance.sdk.commonsdk.biz.proguard.wechat.WeChatLoginCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback == null) {
            return;
        }
        // Any errCode other than ERR_OK, or a reply that is not an auth reply, ends the login;
        // errCode n gives the message "WeChat auth failed: n".
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
            callback.onError("WeChat auth failed: " + resp.errCode);
            return;
        }
        final String code = ((SendAuth.Resp) resp).code;
        // The two HTTP calls block, so they run on the io scheduler, and the result is observed on
        // the main thread for the callback. An exception from either request or from JSON parsing
        // goes to the error consumer.
        Observable.fromCallable(new Callable<WeiXinInfo>() {
            @Override
            public WeiXinInfo call() throws Exception {
                return fetchUserInfo(code);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WeiXinInfo>() {
                    @Override
                    public void accept(WeiXinInfo info) throws Exception {
                        callback.onSuccess(info);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.warn("WeChat user info error", throwable);
                        // String.valueOf turns a null exception message into the text "null", so
                        // the callback never gets a null message.
                        callback.onError(String.valueOf(throwable.getMessage()));
                    }
                });
    }

    /**
     * Two requests in order: the code plus the app id and secret buy an access_token and openid,
     * and those two then fetch the profile. getString throws JSONException if the token reply
     * lacks either key.
     */
    private static WeiXinInfo fetchUserInfo(String code) throws Exception {
        WechatKey key = WechatKeyHolder.getWechatKey();
        OkHttpClient client = new OkHttpClient();
        JSONObject token = new JSONObject(get(client, WX_API + "oauth2/access_token?appid=" + key.getWECHAT_APPID()
                + "&secret=" + key.getWECHAT_SECRET() + "&code=" + code + "&grant_type=authorization_code"));
        String userInfo = get(client, WX_API + "userinfo?access_token=" + token.getString("access_token")
                + "&openid=" + token.getString("openid"));
        return new Gson().fromJson(userInfo, WeiXinInfo.class);
    }

    private static String get(OkHttpClient client, String url) throws Exception {
        // Blocking call, which is why it runs only inside the io-scheduled callable; it returns
        // the whole response body as one string.
        return client.newCall(new Request.Builder().url(url).build()).execute().body().string();
    }
}
