/*
 * A process-wide singleton that keeps one PayConfig per PayType and sends pay, subscribe,
 * purchase-query and restore requests to the matching channel. init must run before pay,
 * subscribe2, isNeedCheckOrder or setNeedCheckOrder, because those read the context or preferences
 * that init stores. When a channel reports a result, subscribeOrder hands it to that channel's
 * OrderRequester.createOrder, and the observer from createQueryObserver relays what is emitted. A
 * code of 10015 is first sent to the Huawei provider's verifyPurchase. restorePurchases resets
 * successOrder and completedCount, which RestoreCallback and RestoreResultCallback then update
 * while each found purchase is sent again.
 */
package com.lordavia.pay.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.lordavia.pay.core.dto.PayParam;
import com.lordavia.pay.core.dto.PayResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PayCenter implements PayManager {
    /**
     * Preference key for the check-order flag; isNeedCheckOrder treats a missing entry as true.
     */
    private static final String NEED_CHECK_ORDER_KEY = "KEY_NEED_CHECK_ORDER";
    private static final String LOG_TAG = "LordaviaPay";
    /**
     * Created lazily by getInstance; addChannel returns it so calls can be chained.
     */
    private static PayManager instance;
    /**
     * Holds one config per type; adding a second config of the same type replaces the first.
     */
    final Map<PayConfig.PayType, PayConfig> channels = new HashMap<>();
    /**
     * Restore state shared with RestoreResultCallback: the most recent successful restored result,
     * or null if none has succeeded yet.
     */
    PayResult successOrder = null;
    /**
     * Number of restore results received so far in the current restorePurchases run.
     */
    int completedCount = 0;
    /**
     * Set by init; used for toasts and network checks in pay and subscribe2.
     */
    private Context context;
    private SharedPreferences preferences;

    private PayCenter() {
    }

    /**
     * Shows a short work_no toast and returns false when there is no connection, so the caller can
     * return early.
     */
    public static boolean ensureNetwork(Context context) {
        if (!isNetworkConnected(context)) {
            Toast.makeText(context, R.string.work_no, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Returns true only when code is 10015 and the HUAWEI_PAY channel is a PayProvider; the
     * callback then gets its answer later from verifyPurchase. A false return tells the caller to
     * deliver the original result itself. The lookup dereferences the Huawei config, so that type
     * must be configured.
     */
    private boolean handleHuaweiResult(String orderId, int code, final PayResultCallback callback) {
        if (code == 10015) {
            PayChannel channel = ((PayCenter) getInstance()).getChannel(PayConfig.PayType.HUAWEI_PAY);
            if (channel instanceof PayProvider) {
                ((PayProvider) channel).verifyPurchase(orderId, new PayCenter.PayResultCallback() {
                    @Override
                    public void onResult(PayResult result) {
                        // Status stays SUCCESS in both branches; only the code tells them apart:
                        // 10017 when verifyPurchase succeeded, or 10016 with the inner code and
                        // message appended.
                        PayResult paraseResult = new PayResult(PayResult.ResultStatus.SUCCESS);
                        if (result.getResult() == PayResult.ResultStatus.SUCCESS) {
                            paraseResult.setCode(10017);
                            paraseResult.setMessage("华为支付购买成功，并客户端消耗成功");
                        } else {
                            paraseResult.setCode(10016);
                            paraseResult.setMessage("华为支付购买成功，但客户端消耗失败 code:" + result.getCode() + ",msg:" + result.getMessage());
                        }
                        Log.i(LOG_TAG, paraseResult.getMessage());
                        callback.onResult(paraseResult);
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Any stream error becomes a FAILED result with code 1008. Each emitted result goes to the
     * Huawei check first and reaches the callback directly only when that check declines.
     */
    private Observer<? super PayResult> createQueryObserver(final PayResult payResult, final PayResultCallback callback) {
        return new Observer<PayResult>() {
            @Override
            public void onSubscribe(Disposable d) {
                Log.d(LOG_TAG, "queryPayOrder onSubscribe.");
            }

            @Override
            public void onError(Throwable e) {
                Log.e(LOG_TAG, "queryPayOrder onError.", e);
                PayResult payResult = new PayResult(PayResult.ResultStatus.FAILED);
                payResult.setMessage("Request PayResult error");
                payResult.setCode(1008);
                callback.onResult(payResult);
            }

            @Override
            public void onComplete() {
                Log.d(LOG_TAG, "queryPayOrder onComplete.");
            }

            @Override
            public void onNext(PayResult t) {
                // The order id comes from the result given to subscribeOrder (for a restore, the
                // purchase data set by sendRestoreOrder), not from the emitted result t.
                String orderId = payResult.getData();
                if (handleHuaweiResult(orderId, t.getCode(), callback)) return;
                callback.onResult(t);
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayCenter();
        }
        return instance;
    }

    /**
     * Returns false when the connectivity service or the active network is missing; a network that
     * is still connecting counts as connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo mNetworkInfo = (cm != null) ? cm.getActiveNetworkInfo() : null;
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnectedOrConnecting();
        }
        return false;
    }

    /**
     * Wraps a found purchase as a SUCCESS result with the key as data and the value as extra, then
     * submits it as a HUAWEI_PAY purchase order with an empty user id. The message of every
     * outcome is prefixed before it is passed on.
     */
    final void sendRestoreOrder(PayParam param, final PayResultCallback callback) {
        PayResult payResult = new PayResult(PayResult.ResultStatus.SUCCESS);
        payResult.setExtra(param.getValue());
        payResult.setData(param.getKey());
        subscribeOrder(PayConfig.PayType.HUAWEI_PAY, "", payResult, PayMode.PURCHASE, new PayCenter.PayResultCallback() {
            @Override
            public void onResult(PayResult result) {
                result.setMessage("补单成功 ," + result.getMessage());
                callback.onResult(result);
            }
        });
    }

    /**
     * The type must be configured with a requester, since neither lookup is null-checked. The
     * config's int mode is passed along with payMode, and the emitted result flows through
     * createQueryObserver.
     */
    void subscribeOrder(PayConfig.PayType type, String userId, PayResult payResult, PayMode payMode, PayResultCallback callback) {
        PayConfig payConfig = getChannelConfig(type);
        PayManager.OrderRequester option = payConfig.getRequester();
        option.createOrder(userId, payConfig.getMode(), payResult, payMode).subscribe(createQueryObserver(payResult, callback));
    }

    /**
     * Delegates to the Huawei provider when one is configured; otherwise it reports onLoaded(null)
     * at once, which RestoreCallback treats like an empty list.
     */
    @Override
    public void queryPurchases(Activity activity, PayProvider.PurchaseCallback callback) {
        if (channels.get(PayConfig.PayType.HUAWEI_PAY) != null) {
            ((PayProvider) channels.get(PayConfig.PayType.HUAWEI_PAY).getChannel()).queryPurchases(activity, callback);
        } else {
            callback.onLoaded(null);
        }
    }

    /**
     * With no Huawei config the callback is not invoked at all.
     */
    @Override
    public void querySkuDetails(Activity activity, Collection<String> skuIds, PayProvider.SkuDetailsCallback callback) {
        if (channels.get(PayConfig.PayType.HUAWEI_PAY) != null) {
            ((PayProvider) channels.get(PayConfig.PayType.HUAWEI_PAY).getChannel()).querySkuDetails(activity, skuIds, callback);
        }
    }

    @Override
    public PayManager addChannel(PayConfig payConfig) {
        channels.put(payConfig.getType(), payConfig);
        return instance;
    }

    @Override
    public boolean isNeedCheckOrder() {
        return preferences.getBoolean(NEED_CHECK_ORDER_KEY, true);
    }

    @Override
    public boolean hasChannel(PayConfig.PayType type) {
        return channels.get(type) != null;
    }

    @Override
    public void setNeedCheckOrder(boolean needCheckOrder) {
        preferences.edit().putBoolean(NEED_CHECK_ORDER_KEY, needCheckOrder).apply();
    }

    @Override
    public void pay(PayConfig.PayType type, com.bytedance.sdk.commonsdk.biz.proguard.e7.b product, PayResultCallback callback) {

        // The type needs both a config and a channel; otherwise a long toast is shown and the
        // callback is not called.
        if (channels.get(type) == null || channels.get(type).getChannel() == null) {
            Toast.makeText(context, R.string.not_init_paymode, Toast.LENGTH_LONG).show();
            return;
        }

        // The network check runs after the channel check, and it also returns without calling the
        // callback.
        if (!ensureNetwork(context)) return;

        channels.get(type).getChannel().pay(product, callback);
    }

    /**
     * Checks every configured channel for a requester, not only the one the user later picks, and
     * throws before any UI is shown.
     */
    @Override
    public void startPayDesk(Activity activity, PayResultCallback callback, String orderId, String productId, PayMode payMode) {
        if (channels.size() == 0) {
            throw new RuntimeException("当前没有配置支付服务，请配置后调用！");
        }
        for (PayConfig config : channels.values()) {
            if (!config.hasRequester()) {
                throw new RuntimeException(config.getType() + " 没有setOrderObservableRequester ，请设置后调用！");
            }
        }
        PayDesk payDesk = new PayDesk(activity, callback, orderId, productId, payMode);
        payDesk.showSelectDialog();
    }

    /**
     * Ignores the intent unless a WECHAT_PAY channel is configured.
     */
    @Override
    public void handleIntent(Intent intent) {
        if (channels.get(PayConfig.PayType.WECHAT_PAY) == null || channels.get(PayConfig.PayType.WECHAT_PAY).getChannel() == null) {
            return;
        }
        ((com.bytedance.sdk.commonsdk.biz.proguard.d7.c) channels.get(PayConfig.PayType.WECHAT_PAY).getChannel()).c(intent);
    }

    /**
     * Opens a private preferences file, so it needs a Context that can supply one; pay, subscribe2
     * and the check-order methods depend on this having run.
     */
    @Override
    public void init(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("LORDAVIA_PAY_DEFAULT", Context.MODE_PRIVATE);
    }

    /**
     * Same guards as pay, but calls the channel's subscribe method instead of pay.
     */
    @Override
    public void subscribe2(PayConfig.PayType type, com.bytedance.sdk.commonsdk.biz.proguard.e7.b product, PayCenter.PayResultCallback callback) {
        if (channels.get(type) == null || channels.get(type).getChannel() == null) {
            Toast.makeText(context, R.string.not_init_paymode, Toast.LENGTH_LONG).show();
            return;
        }
        if (!ensureNetwork(context)) return;

        channels.get(type).getChannel().subscribe(product, callback);
    }

    @Override
    public void restorePurchases(Activity activity, final PayResultCallback callback) {
        // The shared counters are reset before querying, so results from an earlier restore run do
        // not count toward this one. Without a Huawei config the caller gets FAILED with code
        // 1010.
        if (channels.get(PayConfig.PayType.HUAWEI_PAY) != null) {
            completedCount = 0;
            successOrder = null;
            ((PayProvider) channels.get(PayConfig.PayType.HUAWEI_PAY).getChannel()).queryPurchases(activity, new RestoreCallback(this, callback));
        } else {
            callback.onResult(new PayResult(PayResult.ResultStatus.FAILED, 1010, "不需要修复订单"));
        }
    }

    public PayConfig getChannelConfig(PayConfig.PayType type) {
        return channels.get(type);
    }

    /**
     * The type must be configured, because the config is dereferenced without a null check.
     */
    public PayChannel getChannel(PayConfig.PayType type) {
        return channels.get(type).getChannel();
    }

    public interface PayResultCallback {
        void onResult(PayResult payResult);
    }
}
