/*
 * Finishes a login on the client. onLoginResult saves the returned user and token and asks
 * PayCenter to restore purchases. It then runs realSuccess, either directly or after getUser has
 * refreshed the user from the server. realSuccess resets the paging and refresh state kept in the
 * preference field sp and stores VIP data. It uploads local data once per install through one-shot
 * flags in the "userdata" preferences, sends local broadcasts and finishes the calling screen. The
 * passed Context is cast to Activity in onLoginResult and realSuccess, so callers must pass an
 * Activity.
 */
package com.lordavia.electrodrumpad.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidubce.util.StringUtils;
import com.lordavia.analyze.LoginPlatform;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.EmailActivity;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.entity.ServerInfo;
import com.lordavia.electrodrumpad.entity.User2;
import com.lordavia.electrodrumpad.entity.UserAndVipTime;
import com.lordavia.electrodrumpad.entity.UserCourse;
import com.lordavia.electrodrumpad.entity.UserSoundBean;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.pay.core.PayCenter;
import com.lordavia.pay.core.dto.PayResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginSyncHelper {

    /**
     * Created when the class is first loaded, so MyApp's context must already exist by then; every
     * paging reset and VIP value in realSuccess goes through this default preference file.
     */
    private static SharedPreferences sp = MyApp.getContext().getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, Context.MODE_PRIVATE);

    /**
     * Completes a login once the final user object is known. It replaces the stored user, clears
     * collect and lock flags in the sound database, resets the sound list paging state, then syncs
     * and closes the screen. getdate may be null; user may not, since its fields are read at once.
     */
    private static void realSuccess(final Context context, final User2 user, final boolean isFirstLogin, final ServerInfo getdate) {
        // Deleting first means saveUser starts from no stored user file.
        UserRepository.getInstance().deleteUserFile();
        // The stored head portrait is taken from e_image here, also for a user refreshed by
        // getUser.
        user.setHead_portrait(user.getE_image());
        UserRepository.getInstance().saveUser(user);
        SoundPacketDao.getInstance().resetCollectAndLock();
        // Times go back to 0, page markers to null and end-of-page flags to false, the same values
        // used for the five numbered sets and the collect set below.
        sp.edit().putLong("KEY_LAST_PULL_REMOTE_ALL_DATA_TIME", 0).apply();
        sp.edit().putString("KEY_LAST_OF_PAGE_UPDATE_TIME", null).apply();
        sp.edit().putLong(PrefKeys.REFRESH_SOUND_TIME_KEY, 0).apply();
        sp.edit().putInt(PrefKeys.REMOTE_GET_SOUND_TOTAL_SIZE_KEY, 0).apply();
        sp.edit().putString("KEY_FIRST_PAGE_UPDATE_TIME", null).apply();
        sp.edit().putLong("KEY_LAST_GET_REMOTE_LIGHT_DATA_TIME", 0).apply();
        sp.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE", false).apply();
        // Repeats the five reset keys with the suffixes _1 to _5; for i = 3 the refresh key
        // becomes REFRESH_SOUND_TIME_KEY + "_3".
        for (int i = 1; i < 6; i++) {
            sp.edit().putLong(PrefKeys.REFRESH_SOUND_TIME_KEY + "_" + i, 0).apply();
            sp.edit().putString("KEY_LAST_OF_PAGE_UPDATE_TIME_" + i, null).apply();
            sp.edit().putString("KEY_FIRST_PAGE_UPDATE_TIME_" + i, null).apply();
            sp.edit().putInt(PrefKeys.REMOTE_GET_SOUND_TOTAL_SIZE_KEY + "_" + i, 0).apply();
            sp.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE_" + i, false).apply();
        }
        // The collect list has its own copy of the same paging keys, reset here too.
        sp.edit().putLong(PrefKeys.REFRESH_SOUND_TIME_COLLECT_KEY, 0).apply();
        sp.edit().putString("KEY_LAST_PAGE_UPDATE_TIME_COLLECT", null).apply();
        sp.edit().putString("KEY_FIRST_PAGE_UPDATE_TIME_COLLECT", null).apply();
        sp.edit().putInt(PrefKeys.REMOTE_GET_SOUND_TOTAL_SIZE_COLLECT_KEY, 0).apply();
        sp.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE_COLLECT", false).apply();

        // Light settings live in a separate preference file; the default light time is zeroed and
        // its name set back to a fixed string.
        MyApp.getContext().getSharedPreferences(PrefKeys.LIGHTS_DATA_PREF, Context.MODE_PRIVATE).edit().putLong(PrefKeys.LIGHTS_DEFAULT_PREF, 0).apply();
        MyApp.getContext().getSharedPreferences(PrefKeys.LIGHTS_DATA_PREF, Context.MODE_PRIVATE).edit().putString(PrefKeys.LIGHTS_DEFAULT_NAME_PREF, "七彩之光").apply();

        // Stores the token of the user passed in, which after getUser is the server copy rather
        // than the one from the login response.
        com.bytedance.sdk.commonsdk.biz.proguard.config.AppPreferences.getInstance().putString("KEY_USER_TOKEN", user.getUser_token());
        Logger.debug("存储UserToken");
        // A null getdate is stored as -1 for both VIP values; otherwise the end time in epoch
        // milliseconds and the open day count are kept.
        if (getdate != null) {
            sp.edit().putLong("VIP_OPEN_TIME", getdate.getEnd_at().getTime()).apply();
            sp.edit().putInt("VIP_OPEN_DAYS", getdate.getServer_open_days()).apply();
        } else {
            sp.edit().putLong("VIP_OPEN_TIME", -1).apply();
            sp.edit().putInt("VIP_OPEN_DAYS", -1).apply();
        }
        // Reads back the user just saved; if this gives null the login is reported with reg_break
        // and the activity is left open.
        User2 usrLocal = UserRepository.getInstance().getUser();

        // Flags in "userdata" are not keyed by user, except isfirstLogin, which carries the user
        // id, e.g. isfirstLogin42 for id 42.
        SharedPreferences spre = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);

        if (usrLocal != null) {
            SharedPreferences.Editor editor = spre.edit();
            editor.putBoolean("isfirstLogin" + usrLocal.getId(), isFirstLogin);
            editor.commit();


            trackLoginWay(usrLocal, context);

            // Both synchronous flags default to true, so they are set on the first login after
            // install and cleared from then on; synchronous_login defaults to false and triggers a
            // course sync only once it has been stored as true.
            boolean synch = spre.getBoolean("synchronous", true);
            boolean synch3_2 = spre.getBoolean("synchronous3.2", true);
            if (synch3_2) {
                // Each flag is cleared and committed before its sync starts, so the sync runs once
                // per flag whatever the server answers.
                editor.putBoolean("synchronous3.2", false);
                editor.commit();
                syncUserCourses(context, synch3_2, usrLocal);
            }
            boolean synchLogin = spre.getBoolean("synchronous_login", false);
            if (synchLogin) {
                editor.putBoolean("synchronous_login", false);
                editor.commit();
                syncUserCourses(context, synchLogin, usrLocal);
            }

            // Points and collected or unlocked sounds are uploaded only on the login that finds
            // synchronous still true; later logins skip both.
            if (synch) { //新用户
                Logger.debug("新用户登录同步");
                editor.putBoolean("synchronous", false);
                editor.commit();
                syncIntegral(context);
                syncUserSounds(context);
            } else {
                Logger.debug("老用户登录不同步");
            }
            // These broadcasts go out whenever the stored user could be read, whether or not
            // anything was synced.
            LocalBroadcasts.sendIntegral();
            LocalBroadcasts.sendRefreshUserData();
            LocalBroadcasts.sendRefreshUserImage();
            LocalBroadcasts.sendRefreshLights();
            // Both branches finish the activity with RESULT_OK; a user without an email is then
            // sent on to EmailActivity, started from the finishing activity.
            if (StringUtils.isEmpty(usrLocal.getEmail())) {
                com.bytedance.sdk.commonsdk.biz.proguard.h6.i.a(context, R.string.login_yes);
                ((Activity) context).setResult(Activity.RESULT_OK);
                ((Activity) context).finish();
                Intent intentLogin = new Intent(context, EmailActivity.class);
                context.startActivity(intentLogin);
            } else {
                com.bytedance.sdk.commonsdk.biz.proguard.h6.i.a(context, R.string.login_yes);
                ((Activity) context).setResult(Activity.RESULT_OK);
                ((Activity) context).finish();
            }
            LocalBroadcasts.sendReloadRefreshSoundpacks();
        } else {
            com.bytedance.sdk.commonsdk.biz.proguard.h6.i.a(context, R.string.reg_break);

        }
        // Sent whether or not the stored user could be read.
        LocalBroadcasts.sendRemoveAd();
    }

    /**
     * Refreshes the user from the server after purchases were restored. onNext passes the fresh or
     * the login user to realSuccess, and onError passes the login user.
     */
    private static void getUser(final Context context, final User2 user, final boolean isFirstLogin, final ServerInfo getdate) {
        UserRepository.getInstance().fetchUserInfo().subscribe(new Observer<ResponseResult<User2>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("SplashActivity getUser onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<User2> user2ResponseResult) {
                User2 userNew = user;
                // Only code 0 replaces the login user. The fresh user takes the head portrait of
                // the copy saved in onLoginResult, which realSuccess then overwrites from e_image.
                if (user2ResponseResult.getCode() == 0) {
                    userNew = user2ResponseResult.getData();
                    userNew.setHead_portrait(UserRepository.getInstance().getUser().getHead_portrait());
                }
                LoginSyncHelper.realSuccess(context, userNew, isFirstLogin, getdate);
            }

            @Override
            public void onError(Throwable e) {
                Logger.warn("SplashActivity getUser onError.", e);
                //当获取不到最新用户数据时，用登录返回的数据
                LoginSyncHelper.realSuccess(context, user, isFirstLogin, getdate);
            }

            @Override
            public void onComplete() {
                Logger.debug("SplashActivity getUser onSubscribe.");
            }
        });
    }

    /**
     * Entry point for a login response; resp.getData() must be non-null. The user and token are
     * stored before the purchase restore is started, and realSuccess stores them again later.
     */
    public static void onLoginResult(final Context context, ResponseResult<UserAndVipTime> resp) {
        final User2 user = resp.getData().getUser();
        user.setHead_portrait(user.getE_image());
        UserRepository.getInstance().saveUser(user);
        com.bytedance.sdk.commonsdk.biz.proguard.config.AppPreferences.getInstance().putString("KEY_USER_TOKEN", user.getUser_token());

        final ServerInfo getdate = resp.getData().getServerInfo();
        final boolean isFirstLogin = resp.getData().isFirst_login();

        PayCenter.getInstance().restorePurchases((Activity) context, new PayCenter.PayResultCallback() {
            @Override
            public void onResult(PayResult result) {
                // Only SUCCESS leads to getUser refreshing the user; every other status finishes
                // the login with the user from the response.
                if (result.getResult() == PayResult.ResultStatus.SUCCESS) {
                    Logger.debug("自动补单成功，刷新信息");
                    getUser(context, user, isFirstLogin, getdate);
                } else {
                    realSuccess(context, user, isFirstLogin, getdate);
                }
            }
        });
    }

    //积分同步
    private static void syncIntegral(final Context context) {
        // Uploads locally used points; a count of zero or less sends nothing.
        final int usedIntegral = IntegralUtils.getUsedIntegral();
        Logger.debug("本地积分为:" + usedIntegral + "积分");
        if (usedIntegral > 0) {
            // The local total is deleted before the request is sent, not after a success, so an
            // error leaves neither a local count nor a retry.
            IntegralUtils.deleteIntegralTotal();
            Logger.debug("删除积分后的积分:" + IntegralUtils.getUsedIntegral() + "积分");
            UserRepository.getInstance().requestByType(usedIntegral)
                    .subscribe(new Observer<ResponseResult<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            Logger.debug("synchronousIntegral onSubscribe.");
                        }

                        @Override
                        public void onNext(ResponseResult<String> userResponseResult) {
                            // Code 0 only logs; code 1111 passes synchronousIntegral_no to the
                            // same call that receives login_yes; other codes are ignored.
                            switch (userResponseResult.getCode()) {
                                case 0:
                                    Logger.debug("积分同步成功" + "----" + "同步了" + usedIntegral + "积分");
                                    Logger.debug("同步后积分为" + "----" + IntegralUtils.getUsedIntegral() + "积分");
                                    break;
                                case 1111:
                                    com.bytedance.sdk.commonsdk.biz.proguard.h6.i.a(context, R.string.synchronousIntegral_no);
                                    break;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.debug("积分同步出错:" + e);
                        }

                        @Override
                        public void onComplete() {
                            Logger.debug("synchronousIntegral onSubscribe.");
                        }
                    });
        }
    }

    //同步用户音乐库（收藏/解锁）
    private static void syncUserSounds(final Context context) {

        // A null list, or a list with no collected or unlocked entry, ends without a request.
        List<UserSoundBean> userSoundBeans = SoundPacketDao.getInstance().queryUserSounds(0);
        if (userSoundBeans != null) {
            Map<String, Object> map = new LinkedHashMap<>();
            Map<String, Object> separateMap = new LinkedHashMap<>();
            List<JSONObject> jsonArray = new ArrayList<>();
            for (UserSoundBean soundPacket : userSoundBeans) {
                // Only sounds with is_collect or lock_status equal to 1 are sent. Each becomes an
                // object like {"userSoundBeans":{"is_collect":1,"lock_status":0,"sound_id":7}},
                // and the list's toString joins them as a JSON array.
                if (soundPacket.getIs_collect() == 1 || soundPacket.getLock_status() == 1) {

                    map.put("is_collect", soundPacket.getIs_collect());
                    map.put("lock_status", soundPacket.getLock_status());
                    map.put("sound_id", soundPacket.getSound_id());

                    separateMap.put("userSoundBeans", map);
                    JSONObject json = new JSONObject(separateMap);
                    jsonArray.add(json);
                }
            }
            Logger.debug("旧版用户音乐文件:" + jsonArray.toString());
            if (jsonArray.size() > 0) {
                // The array string goes to requestByName; the response is only logged and nothing
                // local changes.
                UserRepository.getInstance().requestByName(jsonArray.toString())
                        .subscribe(new Observer<ResponseResult<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                Logger.debug("synchronousMusic onSubscribe.");
                            }

                            @Override
                            public void onNext(ResponseResult<String> stringResponseResult) {
                                switch (stringResponseResult.getCode()) {
                                    case 0:

                                        Logger.debug("收藏/解锁同步成功");
                                        break;
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.debug("同步收藏/解锁列表出错:" + e);
                            }

                            @Override
                            public void onComplete() {
                                Logger.debug("synchronousMusic onSubscribe.");
                            }
                        });
            } else {
                Logger.debug("未发现需要同步收藏/解锁列表");
            }
        } else {
            Logger.debug("未发现需要同步收藏/解锁列表");
        }

    }

    //同步教程记录
    public static void syncUserCourses(final Context context, boolean isSync, User2 user) {
        // With isSync false the list stays empty and no request is made.
        List<JSONObject> jsonArray = new ArrayList<>();
        if (isSync) {

            List<UserCourse> userCourses = SoundPacketDao.getInstance().queryAllUserCourses();
            if (userCourses != null) {
                Map<String, Object> map = new LinkedHashMap<>();
                Map<String, Object> separateMap = new LinkedHashMap<>();

                for (UserCourse userCourse : userCourses) {
                    // Keeps courses with a positive id and at least one non-zero score: id 5 with
                    // last 0 and best 80 is sent, while id 0, or id 3 with both scores 0, is
                    // skipped. Each kept record is wrapped under "course_user" with course_id,
                    // last_score, best_score and is_lock.
                    if (userCourse.getCourse_id() > 0 && (userCourse.getLast_score() != 0 || userCourse.getBest_score() != 0)) {//剔除无效课程和未打分的练习记录
                        map.put("course_id", userCourse.getCourse_id());
                        map.put("last_score", userCourse.getLast_score());
                        map.put("best_score", userCourse.getBest_score());
                        map.put("is_lock", userCourse.getIs_lock());

                        separateMap.put("course_user", map);
                        JSONObject json = new JSONObject(separateMap);
                        jsonArray.add(json);
                    }
                }

            } else {
                Logger.debug("未发现需要同步教程记录");
            }
        }

        Logger.debug("同步教程:" + jsonArray.toString());
        if (jsonArray.size() > 0) {
            UserRepository.getInstance().getUserCourses(jsonArray.toString())
                    .subscribe(new Observer<ResponseResult<List<UserCourse>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            Logger.debug("synchronousMusic onSubscribe.");
                        }

                        @Override
                        public void onNext(ResponseResult<List<UserCourse>> stringResponseResult) {
                            switch (stringResponseResult.getCode()) {
                                case 0:
                                    // Local course records are deleted only after the server
                                    // answers with code 0; any other code or an error keeps them.
                                    SoundPacketDao.getInstance().deleteUserCoursesForUser();
                                    Logger.debug("教程记录成功:" + stringResponseResult.getData());
                                    break;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.debug("同步教程记录:" + e);
                        }

                        @Override
                        public void onComplete() {
                            Logger.debug("synchronousMusic onSubscribe.");
                        }
                    });
        }

    }

    /**
     * 记录登录方式
     */
    private static void trackLoginWay(User2 user, Context context) {
        // Reports the sign-in to EventTracker by login_way: 0, 1, 2 and -1 send the account, 3
        // sends the email instead, and any other value sends nothing.
        if (user.getLogin_way() == 0) {
            // qq
            com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker.getInstance().profileSignIn(LoginPlatform.OPEN_QQ, user.getAccount());
        } else if (user.getLogin_way() == 1) {
            // weixin
            com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker.getInstance().profileSignIn(LoginPlatform.OPEN_WEIXIN, user.getAccount());

        } else if (user.getLogin_way() == 2) {
            // ali
            com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker.getInstance().profileSignIn(LoginPlatform.OPEN_ALIPAY, user.getAccount());
        } else if (user.getLogin_way() == -1) {
            // 手机验证登录
            com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker.getInstance().profileSignIn(LoginPlatform.PHONE_NO, user.getAccount());
        } else if (user.getLogin_way() == 3) {
            // 邮件
            com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker.getInstance().profileSignIn(LoginPlatform.EMAIL, user.getEmail());
        }

    }
}
