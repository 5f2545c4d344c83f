/*
 * WeChat starts this activity with its reply in the intent, and handleIntent decodes it and calls
 * onReq or onResp on this handler. The API is built from the app id that WeChatLoginHelper's
 * constructor stored in WechatKeyHolder.
 */
package com.lordavia.thirdparty.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.commonsdk.biz.proguard.wechat.WechatKeyHolder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lordavia.thirdparty.wechat.WeChatLoginHelper;

/**
 * The activity WeChat opens to answer the app's requests. It hands a login answer on to
 * WeChatLoginHelper and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = WechatKeyHolder.getWechatKey() != null ? WechatKeyHolder.getWechatKey().getWECHAT_APPID() : null;
        api = WXAPIFactory.createWXAPI(this, appId, false);
        // If the intent holds nothing handleIntent can process, neither handler method runs to
        // call finish, so the activity closes here.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so getIntent matches the one being handled when the activity
        // is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only auth replies go on to the login helper; every other reply just closes the screen.
        if (resp instanceof SendAuth.Resp) {
            WeChatLoginHelper.onAuthResponse(resp);
        }
        finish();
    }
}
