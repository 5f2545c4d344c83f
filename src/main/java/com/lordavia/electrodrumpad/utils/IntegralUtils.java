/*
 * Keeps the app's points and ad-free VIP state. The VIP end time lives in the app's default
 * SharedPreferences and is read fresh on each query. Earning points and exchanging them for VIP go
 * through UserRepository requests whose RxJava observers post LocalBroadcasts, log tracking events
 * and show dialogs or messages. requestIntegral and requestWatchAdIntegral earn points by type,
 * exchangeVip stores the server's returned end time, and isVipActive, getVipStatus and
 * getVipExpireDateText all derive from that stored time. Used points and unlocked music styles are
 * delegated to a shared IntegralDao. All state is static, so MyApp's context must be ready before
 * the class is first touched.
 */
package com.lordavia.electrodrumpad.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.Html;
import android.widget.Toast;

import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.db.IntegralDao;
import com.lordavia.electrodrumpad.entity.Conversion;
import com.lordavia.electrodrumpad.entity.ConversionIntegrl;
import com.lordavia.electrodrumpad.entity.ServerInfo;
import com.lordavia.electrodrumpad.entity.VipList;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.fragment.ExchangeVipDialog;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.widget.GetIntegralDialog;
import com.lordavia.minionscore.utils.Logger;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.g;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 积分系统
 * 1. 每日签到 +10
 * 2. 完成录制 +50
 * 3. 分享 app +100
 * 4. 观看广告 +50
 * 5. 积分兑换免广告
 */

public class IntegralUtils {
    private static final String INTEGRAL_KEY = "INTEGRAL";//积分总额
    private static final String FIRST_GET_INTEGRAL_KEY = "FIRST_GET_INTEGRAL";//首次获得积分
    private static final String LAST_SIGN_IN_KEY = "LAST_SIGN_IN";//上次签到日期
    private static final String LAST_SHARE_KEY = "LAST_SHARE";// 上次分享的日期
    private static final String LAST_WATCH_AD_KEY = "LAST_WATCH_AD";//上次观看广告的日期
    private static final String LAST_RECORD_KEY = "LAST_RECORD";//上次看录制的日期

    //每日积分
    public static final int SHARE_INTEGRAL = 100;//分享积分
    public static final int SIGN_IN_INTEGRAL = 10;//签到积分
    public static final int RECORD_INTEGRAL = 50;//录制积分
    public static final int WATCH_AD_INTEGRAL = 50;//看广告积分
    public static final int CONVERSION_INTEGRAL = 50;//兑换形象劵积分
    private static final int FREE_PAD_LIMIT = 3;//默认免费Pad上限
    public static final int WATCH_AD_TYPE=0x03;

    /**
     * Created when the class loads, so MyApp.getContext() must already return a context at that
     * point; the VIP keys written by exchangeVip live in this same preferences file.
     */
    private static SharedPreferences preferences = MyApp.getContext().getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, Context.MODE_PRIVATE);
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Both formats are shared static instances; DATE_TIME_FORMAT drops seconds, so VIP times are
     * compared and shown at minute precision.
     */
    private static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Despite the key name, exchangeVip stores the VIP end time here, as the server's end_at in
     * epoch milliseconds, and every VIP check reads it back.
     */
    public static final String VIP_OPEN_TIME_KEY = "VIP_OPEN_TIME";
    public static final String VIP_OPEN_DAYS_KEY = "VIP_OPEN_DAYS";
    public static  final  int APP_SHARE_INTEGRAL = 100;//app分享积分

    private static IntegralDao dao = new IntegralDao();

    /**
     * Returns true only while the stored VIP end time is still in the future. The time is
     * formatted to minutes and parsed back, which cuts off seconds and milliseconds before the
     * comparison with now. A missing key yields 0, the epoch, so the result is false. Example: an
     * end time of 10:30:45 is compared as 10:30, so at 10:30:10 the VIP already counts as expired.
     */
    public static boolean isVipActive() {
        try {
            Calendar cal = Calendar.getInstance();
            Long mTima = getValidVipOpenTime();
            String dateString = DATE_TIME_FORMAT.format(mTima);
            Date date = DATE_TIME_FORMAT.parse(dateString);
            if (date == null) {
                return false;
            }
            cal.setTime(date);
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            return cal.after(now);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Three states come from one stored value: no positive end time gives NOT_VIP, a positive time
     * in the past gives VIP_OVERDUE, and a future one gives VIP_VALID.
     */
    public static VipStatus getVipStatus() {
        if (getVipOpenTime() > 0) {
            if (!isVipActive()) {
                return VipStatus.VIP_OVERDUE;
            }
            return VipStatus.VIP_VALID;
        } else {
            return VipStatus.NOT_VIP;
        }
    }

    /**
     * Overwritten from preferences by each getVipOpenTime call and set directly after a successful
     * exchange; the VIP checks in this class go through getVipOpenTime rather than reading this
     * field.
     */
    private static long cachedVipOpenTime = 0;


    /**
     * Clamps a negative stored value to 0, so formatting and comparisons treat it like the epoch.
     */
    private static Long getValidVipOpenTime() {
        long timestamp = IntegralUtils.getVipOpenTime();
        return timestamp > 0 ? timestamp : 0l;
    }
    public static int deleteIntegralTotal(){
        return dao.deleteIntegralTotal();
    }
    public static int getUsedIntegral(){
        return dao.getIntegralTotal();
    }
    /**
     * Three pads by default; this drops to 1 when either feature flag on MyApp is set.
     */
    public static int getAllowedPadCount() {
        return ((!MyApp.isFeatureI()&&!MyApp.isFeatureH()) ? FREE_PAD_LIMIT : 1);
    }
    /**
     * Reads preferences on every call instead of trusting the cache, so a value written by
     * exchangeVip is seen at once; returns 0 when nothing was stored.
     */
    public static Long getVipOpenTime() {
        cachedVipOpenTime=preferences.getLong(VIP_OPEN_TIME_KEY, 0);
		return cachedVipOpenTime;
    }
/**------------音乐包相关/解锁----------**/
    @Deprecated
    public static ArrayList<String> getUnlockedStyleNames() {
        // Collects display labels, not enum names, for each style the DAO reports as unlocked, in
        // enum declaration order.
        ArrayList<String> unlockedStyles = new ArrayList<>();
        for (MusicStyle style : MusicStyle.values()) {
            if (isStyleUnlocked(style)) {
                unlockedStyles.add(style.getLabel());
            }
        }
        return unlockedStyles;
    }

    /**
     * Each constant pairs its enum name, which is the key used for the unlock lookup, with a
     * different display label; the two must not be mixed up when storing or comparing.
     */
    public enum MusicStyle {
        Default("Default"), Experimental("Artistic Hip-Hop"),
        Underground("Orchestral"), Sunshine("Splendor"),
        Dubstep("Electronic"), ChillTrap("Vivacious");

        MusicStyle(String label) {
            this.label = label;
        }

        String label;

        /**
         * Matches by display label; an unknown or null label falls back to Default instead of
         * throwing.
         */
        public static MusicStyle fromLabel(String label) {
            for (MusicStyle s : MusicStyle.values()) {
                if (s.getLabel().equals(label)) {
                    return s;
                }
            }
            return MusicStyle.Default;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Returns null for NOT_VIP; for valid and overdue VIP alike it formats the stored end time as
     * yyyy-MM-dd HH:mm.
     */
    public static String getVipExpireDateText() {
        String expireDate = null;
        switch (getVipStatus()) {
            case VIP_VALID:
            case VIP_OVERDUE:
                long timestamp = getValidVipOpenTime();
                expireDate = DATE_TIME_FORMAT.format(timestamp);
                break;
        }
        return expireDate;
    }

    public static boolean isDebuggable() {
        try {
            ApplicationInfo info = MyApp.getContext().getApplicationInfo();
            // Reads the debuggable bit from the installed app's flags; any failure is logged and
            // treated as not debuggable.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            Logger.warn("isDebug", e);
            return false;
        }
    }

    private static boolean isStyleUnlocked(MusicStyle style) {
        // Looks up by enum name, for example "ChillTrap", not by its label "Vivacious".
        return dao.queryTask(style.name());
    }



    /***
     *
     * @param type 0为每日签到 1为分享 2为录制 3为观看广告
     *             type 8 为分享应用
     */
    public static void requestIntegral(final int type, final Context ctx, final  g callback) {

        // Each dialog shows the amount the server returns in the Conversion data, except type 8,
        // which shows the fixed APP_SHARE_INTEGRAL.
        UserRepository.getInstance().exchangeIntegral(type).subscribe(new Observer<ResponseResult<ConversionIntegrl>>() {

            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("setIntegral loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<ConversionIntegrl> response) {
                // The callback gets the data before the result code is checked, so it is called
                // even when the server reports a failure.
                callback.a( response.getData());
                // The broadcast and the dialog follow only a zero result code and a non-null
                // context; a type other than 0, 1, 2, 3 or 8 gets the broadcast but no dialog.
                if (ctx != null && response.getCode() == 0) {
                    LocalBroadcasts.sendIntegral();
                    Dialog dialog = null;
                    Conversion conversion = response.getData().getConversion();
                    if (type == 1) {
                        EventTracker.getInstance().logEvent("make_integral", "method", "分享");
                        dialog = new GetIntegralDialog(ctx, ctx.getResources().getString(R.string.share), conversion.getChare_integral(), Html.fromHtml(ctx.getResources().getString(R.string.share_success_integral, conversion.getChare_integral())));
                    } else if (type == 2) {
                        EventTracker.getInstance().logEvent("make_integral", "method", "录制");
                        dialog = new GetIntegralDialog(ctx, ctx.getResources().getString(R.string.record), conversion.getTranscribe_integral(), Html.fromHtml(ctx.getResources().getString(R.string.record_finish, conversion.getTranscribe_integral())));
                    } else if (type == 3) {
                        // Unlike the other branches, this message text is read from the
                        // application context instead of ctx.
                        dialog = new GetIntegralDialog(ctx, ctx.getResources().getString(R.string.integral_get_watch_ad), conversion.getAdvertis_integral(), Html.fromHtml(MyApp.getContext().getResources().getString(R.string.watch_ad_success, conversion.getAdvertis_integral())));
                    }
                     else if (type == 8) {//分享应用
                        EventTracker.getInstance().logEvent("make_integral", "method", "分享app");
                        dialog = new GetIntegralDialog(ctx, ctx.getResources().getString(R.string.share), APP_SHARE_INTEGRAL, Html.fromHtml(ctx.getResources().getString(R.string.share_success_integral, APP_SHARE_INTEGRAL)));
                    } else if (type == 0) {//每日签到
                        dialog = new GetIntegralDialog(ctx, ctx.getString(R.string.sign_in_success), conversion.getSign_in_integral(), Html.fromHtml(ctx.getString(R.string.sign_in_daily, "<font color=\"#FFBE32\"> +" + conversion.getSign_in_integral() + "</font>")));
                    }
                    if (dialog != null) {
                        // Showing can fail when ctx is no longer a live window, such as a finished
                        // activity; such failures are only logged, so the points already granted
                        // are not affected.
                        try {
                            dialog.show();
                        } catch (Throwable e) {
                            Logger.debug("dialog.show() error.", e);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {//收到错误时，也就是当网络异常时候会回调这个方法
                // A failure reaches only the callback; no dialog or broadcast is produced.
                callback.onError(e);
                NetworkUtils.isNetworkAvailable(ctx);
                Logger.warn("setIntegral loadData onError.", e);
            }

            @Override
            public void onComplete() {
                Logger.debug("setIntegral loadData onSubscribe.");
            }
        });
    }

    /**
     * 兑换免广告
     */
    public static void exchangeVip(final VipList vip, int userIntegral,final  ExchangeVipDialog dialog) {
        // A null package is ignored without any feedback.
        if(vip==null){
            return;
        }
        // Points are checked locally first, so with 300 points and a package costing 500 no
        // request is sent; the server can still refuse with code 1112 if its own balance differs.
        if(userIntegral >= vip.getIntegral()){
            UserRepository.getInstance().getServerInfo(vip.getId()).subscribe(new Observer<ResponseResult<ServerInfo>>() {

                                @Override
                                public void onSubscribe(Disposable d) {
                                    Logger.debug("IntegralUtils loadData onSubscribe.");
                                }

                                @Override
                                public void onNext(ResponseResult<ServerInfo> response) {
                                    // The dialog is closed before the code is handled, on success
                                    // and failure alike.
                                    if(dialog!=null) {
                                        dialog.dismiss();
                                    }
                                    switch (response.getCode()) {
                                        case 0:
                                            // End time and day count are stored in two separate
                                            // apply calls, then the cache is updated; the
                                            // broadcasts that follow let listeners re-read VIP
                                            // state and drop ads.
                                            preferences.edit().putLong(VIP_OPEN_TIME_KEY, response.getData().getEnd_at().getTime()).apply();
                                            preferences.edit().putInt(VIP_OPEN_DAYS_KEY, response.getData().getServer_open_days()).apply();
                                            cachedVipOpenTime = response.getData().getEnd_at().getTime();
                                            Logger.debug("getVipTime: 续费免广告  天数 = " + vip.getVip_days());
                                            Logger.debug("getVipTime: 续费免广告  结束时间 = " + DATE_TIME_FORMAT.format(response.getData().getEnd_at()));
                                            EventTracker.getInstance().logEvent("take_integral", "method", "免广告");
                                            LocalBroadcasts.sendIntegral();
                                            LocalBroadcasts.sendRemoveAd();
                                            i.d(MyApp.getContext(), MyApp.getContext().getResources().getString(R.string.get_vip_success, String.valueOf(vip.getVip_days())), Toast.LENGTH_SHORT);

                                            break;
                                        case 1112://积分不足
                                            i.b(MyApp.getContext(), R.string.integral_not_enough, Toast.LENGTH_SHORT);
                                            break;
                                        default:
                                            i.a(MyApp.getContext(), R.string.network_error);
                                            break;
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {//收到错误时，也就是当网络异常时候会回调这个方法
                                    if(dialog!=null) {
                                        dialog.dismiss();
                                    }
                                    i.a(MyApp.getContext(), R.string.network_error);
                                    // A network error also triggers clearIfNotLoggedIn on the user
                                    // repository, after the message.
                                    UserRepository.getInstance().clearIfNotLoggedIn(MyApp.getContext());
                                    Logger.warn("IntegralUtils loadData onError.", e);
                                }

                                @Override
                                public void onComplete() {
                                    Logger.debug("IntegralUtils loadData onSubscribe.");
                                }
                            }

            );
        }else{
            i.b(MyApp.getContext(), R.string.integral_not_enough, Toast.LENGTH_SHORT);
        }
    }


    /**
     * 获得看广告积分
     */
    public static void requestWatchAdIntegral(Context context) {
        // Type 3 is the watch-ad reward. On success the points broadcast goes out twice, once from
        // requestIntegral and once from this callback, which also fires on non-zero codes; errors
        // are ignored.
        requestIntegral(3, context, new g() {
            @Override
            public void a( ConversionIntegrl integrl) {
                LocalBroadcasts.sendIntegral();
            }
            @Override
            public void onError(Throwable e) {

            }
        });
    }


    /**
     * The values returned by getVipStatus.
     */
    public enum VipStatus {
        VIP_VALID, VIP_OVERDUE, NOT_VIP
    }


}
