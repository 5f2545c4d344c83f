/*
 * Serves the app's data requests as RxJava Observables from one lazily created instance, drawing
 * either on the local sound-packet database or on the remote API service. Local reads are
 * hand-built Observables whose work runs on the IO scheduler and whose single ResponseResult,
 * always with code 100, reaches observers on the Android main thread. Most remote calls first pass
 * through fetchAppToken, which fails with InvalidAppTokenException when no token is cached. One of
 * two retry transformers then gets a fresh token from AppTokenLoader and resubscribes the whole
 * chain, so the cache is read again. The token string is only a gate: no remote call here takes it
 * as an argument.
 */
package com.lordavia.electrodrumpad.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.entity.AliPayOrderInfo;
import com.lordavia.electrodrumpad.entity.Artist;
import com.lordavia.electrodrumpad.entity.CourseBean;
import com.lordavia.electrodrumpad.entity.PayOrderResult;
import com.lordavia.electrodrumpad.entity.QuestionBean;
import com.lordavia.electrodrumpad.entity.RepairDetail;
import com.lordavia.electrodrumpad.entity.RepairHistoryBean;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketLeadBean;
import com.lordavia.electrodrumpad.entity.User2;
import com.lordavia.electrodrumpad.entity.UserAndVipTime;
import com.lordavia.electrodrumpad.entity.WeChatPayOrderInfo;
import com.lordavia.electrodrumpad.entity.http.BaiduToken;
import com.lordavia.electrodrumpad.entity.http.HuaweiCDNKey;
import com.lordavia.electrodrumpad.entity.http.NewRepairResult;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.entity.http.VipProducts;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Local and token-gated calls do no work until subscribed, so a returned Observable can be built
 * early and subscribed later.
 */
public class ApiRequestService {

    /**
     * Set once by getInstance while the class lock is held.
     */
    private static ApiRequestService instance;
    /**
     * Sent with APP_SECRET by AppTokenLoader each time it requests a new app token.
     */
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Taken from SoundPacketDao.getInstance() in the constructor and used only by the local reads
     * (packets, lead packets and courses).
     */
    private SoundPacketDao database;

    /**
     * Moves subscription, and so the work done in subscribeActual or by the upstream call, onto
     * the IO pool, and delivers items and terminal events on the main thread. The local reads use
     * it, and it adds no retry or timeout.
     */
    public static <T> ObservableTransformer<T, T> ioToMainTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * retryWhen resubscribes upstream each time the source returned from the error handler emits
     * an item. So the token emitted by getTokenAsync triggers the retry, while a failed token
     * request ends the chain with that request's error.
     */
    private static <T> ObservableTransformer<T, T> retryWithTokenRefresh() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn comes after retryWhen, so the first subscription and every retry,
                // including the cache read in fetchAppToken, start on the IO pool. The 30-second
                // timeout wraps the retries, so the wait for a token refresh counts too: if no
                // item arrives within 30 seconds the chain fails with a TimeoutException.
                // observeOn then delivers that error on the main thread like any other result.
                return upstream.retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    // The counter is created for each subscription, so every subscription gets
                    // its own single refresh. Only a repeated token error ends in the limit
                    // error; any other error is passed on as itself.

                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                        // A one-element array lets the inner anonymous function change the count,
                        // since it can only capture effectively final locals.
                        final int[] retryCount = {0};
                        return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                Logger.debug("发生错误=" + throwable);
                                // Only a second token error hits the limit.
                                if (retryCount[0] > 0 && throwable instanceof ResponseResult.InvalidAppTokenException) {
                                    // Example: with an empty cache the first
                                    // InvalidAppTokenException raises the count to 1 and starts a
                                    // refresh. If the retried call fails the same way, this branch
                                    // ends the chain with a plain Throwable carrying the limit
                                    // message.
                                    return Observable.error(new Throwable("重试次数达到最大"));
                                }
                                if (throwable instanceof ResponseResult.InvalidAppTokenException) {
                                    retryCount[0]++;
                                    // The refresh is shared: if another caller has already started
                                    // one, this waits on that request's subject instead of
                                    // starting a second request.
                                    return AppTokenLoader.getInstance().getTokenAsync();
                                } else {
                                    // Other errors end the chain without a retry. The timeout
                                    // error is raised after retryWhen, so it never reaches this
                                    // handler.
                                    return Observable.error(throwable);
                                }
                            }
                        });
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .timeout(30, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Same retry rule as retryWithTokenRefresh, but with no scheduler switch and no timeout. The
     * call, the refresh through getTokenOnCurrentThread and the results all stay on whichever
     * thread subscribes.
     */
    private static <T> ObservableTransformer<T, T> retryWithTokenRefreshNoTimeout() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    // Unlike the sibling's per-subscription counter, this count is a field of the
                    // handler object, which is built once per compose. Every subscription to the
                    // composed Observable therefore shares it: after one refresh, a later token
                    // error on that same Observable ends with the limit error.
                    private int retryCount = 0;

                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                        return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                Logger.warn("发生错误=", throwable);
                                if (retryCount > 0 && throwable instanceof ResponseResult.InvalidAppTokenException) {
                                    return Observable.error(new Throwable("重试次数达到最大"));
                                }
                                if (throwable instanceof ResponseResult.InvalidAppTokenException) {
                                    retryCount++;
                                    // Refreshes without subscribeOn, so the token request is
                                    // subscribed on the thread that received the error.
                                    return AppTokenLoader.getInstance().getTokenOnCurrentThread();
                                } else {
                                    return Observable.error(throwable);
                                }
                            }
                        });
                    }
                });
            }
        };

    }

    /**
     * Deferring the cache read to subscription time means a retry after a refresh reads the newly
     * stored token, not the value seen when the chain was built.
     */
    private Observable<String> fetchAppToken() {
        return Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                String token = AppTokenLoader.getInstance().getCachedToken();
                // A null or empty cached token becomes InvalidAppTokenException, the only error
                // that the retry transformers answer with a refresh.
                if (TextUtils.isEmpty(token)) throw new ResponseResult.InvalidAppTokenException();
                Logger.debug("获取到缓存Token");
                // Emits once. Callers use the emission only to start their flatMap and ignore its
                // value.
                return Observable.just(token);
            }
        });
    }


    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls cannot build
     * two instances.
     */
    public static synchronized ApiRequestService getInstance() {
        if (instance == null) {
            instance = new ApiRequestService();
        }
        return instance;
    }

    private ApiRequestService() {
        database = SoundPacketDao.getInstance();
    }

    private boolean isNotFetchedToday(String tag) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date current = new Date(System.currentTimeMillis());
        SharedPreferences sp = MyApp.getContext().getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, Context.MODE_PRIVATE);
        long lastTime = sp.getLong(tag, 0);
        Date date = new Date(lastTime);
        if (format.format(current).equals(format.format(date))) {
            Logger.debug("getLights 不获取网络数据");
            return false;
        }
        return true;
    }


    /**
     * Reads all lead packets and attaches to each whatever queryUnlockedLeadCourse returns for its
     * uuid, which costs one extra query per packet. It then emits the list once and completes.
     */
    public Observable<ResponseResult<List<SoundPacketLeadBean>>> getSoundPacketLeads() {
        return new Observable<ResponseResult<List<SoundPacketLeadBean>>>() {
            @Override
            protected void subscribeActual(Observer<? super ResponseResult<List<SoundPacketLeadBean>>> observer) {
                ResponseResult<List<SoundPacketLeadBean>> responseResult = new ResponseResult<>(100);
                List<SoundPacketLeadBean> beanList = database.queryLeadPackets();
                for (SoundPacketLeadBean item : beanList) {
                    item.setLastCoure(database.queryUnlockedLeadCourse(item.getUuid()));
                }
                responseResult.setData(beanList);
                observer.onNext(responseResult);
                observer.onComplete();
            }
        }.compose(ApiRequestService.ioToMainTransformer());
    }

    /**
     * Lists the packets for kit_ids whose isExitWholeCacheFile check passes; kit_ids must be
     * non-null because it is compared with equals. Example: 3 packets from queryAllPackets plus 2
     * appended lead packets, 4 of which pass the check, give a list of 4 with the regular packets
     * first.
     */
    public Observable<ResponseResult<List<SoundPacketBase>>> getMySoundPackets(final String kit_ids) {
        return new Observable<ResponseResult<List<SoundPacketBase>>>() {
            @Override
            protected void subscribeActual(Observer<? super ResponseResult<List<SoundPacketBase>>> observer) {
                // For kit_ids "1" only, updateExpandFlags runs once. The "myMusic" flag defaults
                // to true and is set to false before the update, so later calls skip the update
                // for as long as the preference keeps that value.
                if (kit_ids.equals("1")) {
                    // 仅在首次加载时执行一次
                    SharedPreferences syn_prefs = MyApp.getContext().getSharedPreferences("MY_SOUND_SYN", Context.MODE_PRIVATE);
                    boolean myMusicSyn = syn_prefs.getBoolean("myMusic", true);
                    if (myMusicSyn) {
                        syn_prefs.edit().putBoolean("myMusic", false).apply();
                        database.updateExpandFlags();
                    }
                }
                ResponseResult<List<SoundPacketBase>> responseResult = new ResponseResult<>(100);
                // Copies the DAO result into a new ArrayList so lead packets can be appended
                // without touching the list the DAO returned.
                List<SoundPacketBase> packetBases = new ArrayList<>(database.queryAllPackets(-1, kit_ids));
                // Lead packets are left out for "1" and added for every other kit_ids.
                if (!kit_ids.equals("1")) {
                    packetBases.addAll(database.queryLeadPackets());
                }
                List<SoundPacketBase> result = new ArrayList<>();
                // The filter runs after the lead packets are appended, so they are checked the
                // same way as the regular packets.
                for (SoundPacketBase packetBase : packetBases) {
                    if (packetBase.isExitWholeCacheFile()) {
                        result.add(packetBase);
                    }
                }
                responseResult.setData(result);
                observer.onNext(responseResult);
                observer.onComplete();
            }
        }.compose(ApiRequestService.ioToMainTransformer());
    }

    /**
     * Paged form of getMySoundPackets, with the same once-only flag update and cache-file filter.
     * skipCount and pageCount go only to querySoundPackets, so lead packets are appended to every
     * page and filtering happens after paging. Example: pageCount 10 with 7 of those packets
     * cached, plus 2 cached lead packets, gives 9 items.
     */
    public Observable<ResponseResult<List<SoundPacketBase>>> getSoundPacketsPage(final String kit_ids, final int skipCount, final int pageCount) {
        return new Observable<ResponseResult<List<SoundPacketBase>>>() {
            @Override
            protected void subscribeActual(Observer<? super ResponseResult<List<SoundPacketBase>>> observer) {
                if (kit_ids.equals("1")) {
                    // 仅在首次加载时执行一次
                    SharedPreferences syn_prefs = MyApp.getContext().getSharedPreferences("MY_SOUND_SYN", Context.MODE_PRIVATE);
                    boolean myMusicSyn = syn_prefs.getBoolean("myMusic", true);
                    if (myMusicSyn) {
                        syn_prefs.edit().putBoolean("myMusic", false).apply();
                        database.updateExpandFlags();
                    }
                }
                ResponseResult<List<SoundPacketBase>> responseResult = new ResponseResult<>(100);
                List<SoundPacketBase> packetBases = new ArrayList<>(database.querySoundPackets(-1, kit_ids, skipCount, pageCount));
                if (!kit_ids.equals("1")) {
                    packetBases.addAll(database.queryLeadPackets());
                }
                List<SoundPacketBase> result = new ArrayList<>();
                for (SoundPacketBase packetBase : packetBases) {
                    if (packetBase.isExitWholeCacheFile()) {
                        result.add(packetBase);
                    }
                }
                responseResult.setData(result);
                observer.onNext(responseResult);
                observer.onComplete();
            }
        }.compose(ApiRequestService.ioToMainTransformer());
    }

    /**
     * Calls loginByHuawei with idType, the device type below and a fixed third argument of 0,
     * behind the token gate and the one-refresh retry.
     */
    public Observable<ResponseResult<UserAndVipTime>> getUserVipTime(final String idType) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
            @Override
            public ObservableSource<ResponseResult<UserAndVipTime>> apply(String s) throws Exception {
                // Evaluated on each subscription inside flatMap: a variant build gives 0, any
                // other build gives 1.
                int deviceType = MyApp.isVariantBuild() ? 0 : 1;
                return ApiClient.getInstance().getApiService().loginByHuawei(idType, deviceType, 0);
            }
        }).compose(retryWithTokenRefresh());
    }

    /**
     * Calls loginByAlipay with idType, using the same gate, retry, IO subscription and 30-second
     * timeout as the other token-gated calls.
     */
    public Observable<ResponseResult<UserAndVipTime>> getUserVipStatus(final String idType) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
            @Override
            public ObservableSource<ResponseResult<UserAndVipTime>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService().loginByAlipay(idType);
            }
        }).compose(retryWithTokenRefresh());
    }

    /**
     * Sends time_stamp to downloadMusic and emits its Integer result.
     */
    public Observable<ResponseResult<Integer>> getRemainingCount(final long time_stamp) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<Integer>>>() {
            @Override
            public ObservableSource<ResponseResult<Integer>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService().downloadMusic(time_stamp);
            }
        }).compose(retryWithTokenRefresh());
    }


    /**
     * Sends type, question, the encoded images, qq and email to createRepair when the chain is
     * subscribed.
     */
    public Observable<ResponseResult<NewRepairResult>> submitRepair(final int type, final String question, List<String> images, final String qq, final String email) {
        // Encoded once, when the method is called, into a JSON array string that every retry
        // reuses. Gson turns a null list into the text "null".
        final String image_ids = new Gson().toJson(images);
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<NewRepairResult>>>() {
            @Override
            public ObservableSource<ResponseResult<NewRepairResult>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService().createRepair(type, question, image_ids, qq, email);
            }
        }).compose(retryWithTokenRefresh());
    }


    /**
     * Queries queryWechatOrder by orderId; getPayOrderStatus below does the same through
     * queryAlipayOrder.
     */
    public Observable<ResponseResult<PayOrderResult>> getPayOrder(final String orderId) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<PayOrderResult>>>() {
            @Override
            public ObservableSource<ResponseResult<PayOrderResult>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService().queryWechatOrder(orderId);
            }
        }).compose(retryWithTokenRefresh());
    }

    public Observable<ResponseResult<PayOrderResult>> getPayOrderStatus(final String orderId) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<PayOrderResult>>>() {
            @Override
            public ObservableSource<ResponseResult<PayOrderResult>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService().queryAlipayOrder(orderId);
            }
        }).compose(retryWithTokenRefresh());
    }


    /**
     * Passes phone, emailStr, password and validateCode unchanged to registerUser, and each retry
     * sends them again.
     */
    public Observable<ResponseResult<User2>> registerUser(final String phone, final String emailStr, final String password, final String validateCode) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<User2>>>() {
            @Override
            public ObservableSource<ResponseResult<User2>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService().registerUser(phone, emailStr, password, validateCode);
            }
        }).compose(retryWithTokenRefresh());
    }


    /**
     * Sends username, password and the JSON-encoded ids to replyRepair.
     */
    public Observable<ResponseResult<RepairDetail>> getRepairDetail(final String username, final String password, List<String> ids) {
        // A null ids becomes an empty list, so the request carries "[]" rather than "null".
        if (ids == null) ids = new ArrayList<>();
        final String s = new Gson().toJson(ids);
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<RepairDetail>>>() {
            @Override
            public ObservableSource<ResponseResult<RepairDetail>> apply(String s1) throws Exception {
                return ApiClient.getInstance().getApiService().replyRepair(username, password, s);
            }
        }).compose(retryWithTokenRefresh());
    }

    /**
     * Forwards id, itemid and count to deliverHuaweiPay.
     */
    public Observable<ResponseResult<PayOrderResult>> createPayOrder(final String id, final String itemid, final int count) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<PayOrderResult>>>() {
            @Override
            public ObservableSource<ResponseResult<PayOrderResult>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService().deliverHuaweiPay(id,itemid, count);
            }
        }).compose(retryWithTokenRefresh());
    }

    /**
     * Forwards id, prodId and channel to verifyHuaweiPurchase.
     */
    public Observable<ResponseResult<PayOrderResult>> createVipOrder(final String id, final String prodId, final int channel) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<PayOrderResult>>>() {
            @Override
            public ObservableSource<ResponseResult<PayOrderResult>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService().verifyHuaweiPurchase(id,prodId, channel);
            }
        }).compose(retryWithTokenRefresh());
    }

    /**
     * Forwards all four arguments to registerByEmail.
     */
    public Observable<ResponseResult<User2>> loginUser(final String phone, final String email, final String password, final String validateCode) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<User2>>>() {
            @Override
            public ObservableSource<ResponseResult<User2>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService().registerByEmail(phone, email, password, validateCode);
            }
        }).compose(retryWithTokenRefresh());
    }

    /**
     * Sends phone to finishRepair and emits its String result.
     */
    public Observable<ResponseResult<String>> getVerifyCode(final String phone) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<String>>>() {
            @Override
            public ObservableSource<ResponseResult<String>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService().finishRepair(phone);
            }
        }).compose(retryWithTokenRefresh());
    }

    /**
     * Sends defaultValue to sendResetEmail.
     */
    public Observable<ResponseResult<String>> getAppConfig(final String defaultValue) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<String>>>() {
            @Override
            public ObservableSource<ResponseResult<String>> apply(String s) throws Exception {
                return ApiClient
                        .getInstance()
                        .getApiService()
                        .sendResetEmail(defaultValue);
            }
        }).compose(retryWithTokenRefresh());
    }

    /**
     * Gets the AliPayOrderInfo for orderId from createAlipayOrder.
     */
    public Observable<ResponseResult<AliPayOrderInfo>> getAliPayOrder(final String orderId) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<AliPayOrderInfo>>>() {
            @Override
            public ObservableSource<ResponseResult<AliPayOrderInfo>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService().createAlipayOrder(orderId);
            }
        }).compose(retryWithTokenRefresh());
    }

    /**
     * Has no fetchAppToken step, so the API Observable is built when this method is called. A
     * refresh happens only if the call itself signals InvalidAppTokenException.
     */
    public Observable<ResponseResult<Artist>> getArtist(final int artistId) {
        return ApiClient.getInstance().getApiService().getArtist(artistId)
                .compose(retryWithTokenRefresh());
    }

    /**
     * Unwraps the response to its data and uses the no-timeout retry, so the request, any refresh
     * and the result all stay on the subscribing thread. Because map sits inside the retried
     * chain, a null data value fails the map (RxJava rejects null items) and ends the chain as a
     * non-token error.
     */
    public Observable<BaiduToken> getBaiduToken() {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<BaiduToken>>>() {
            @Override
            public ObservableSource<ResponseResult<BaiduToken>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService().getBaiduToken();
            }
        }).map(new Function<ResponseResult<BaiduToken>, BaiduToken>() {
            @Override
            public BaiduToken apply(ResponseResult<BaiduToken> baiduTokenResponseResult) throws Exception {
                return baiduTokenResponseResult.getData();
            }
        }).compose(retryWithTokenRefreshNoTimeout());
    }

    /**
     * Works like getBaiduToken but asks getBosToken for the given key.
     */
    public Observable<BaiduToken> getBaiduTokenByKey(final String key) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<BaiduToken>>>() {
            @Override
            public ObservableSource<ResponseResult<BaiduToken>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService().getBosToken(key);
            }
        }).map(new Function<ResponseResult<BaiduToken>, BaiduToken>() {
            @Override
            public BaiduToken apply(ResponseResult<BaiduToken> baiduTokenResponseResult) throws Exception {
                return baiduTokenResponseResult.getData();
            }
        }).compose(retryWithTokenRefreshNoTimeout());
    }

    /**
     * Passes appToken to postToUrl without checking the cache first; threading, the timeout and
     * the retry come from retryWithTokenRefresh.
     */
    public Observable<ResponseResult<String>> getAppNotice(final String appToken) {
        return ApiClient.getInstance().getApiService()
                .postToUrl(appToken)
                .compose(retryWithTokenRefresh());
    }

    /**
     * Sends the caller's appToken and packetId to getCaptcha; the cached token only decides
     * whether the request starts.
     */
    public Observable<ResponseResult<String>> getLessonInfo(final String appToken, final int packetId) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<String>>>() {
            @Override
            public ObservableSource<ResponseResult<String>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService()
                        .getCaptcha(appToken, packetId);
            }
        })
                .compose(retryWithTokenRefresh());
    }

    /**
     * Forwards key and deviceId to sendValidationEmail.
     */
    public Observable<ResponseResult<String>> bindDevice(final String key, final String deviceId) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<String>>>() {
            @Override
            public ObservableSource<ResponseResult<String>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService()
                        .sendValidationEmail(key, deviceId);
            }
        }).compose(retryWithTokenRefresh());
    }

    /**
     * Forwards key and deviceId to loginByEmail.
     */
    public Observable<ResponseResult<UserAndVipTime>> getUserVipTimeByCode(final String key, final String deviceId) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
            @Override
            public ObservableSource<ResponseResult<UserAndVipTime>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService()
                        .loginByEmail(key, deviceId);
            }
        }).compose(retryWithTokenRefresh());
    }

    /**
     * Local read: on the IO pool, emits whatever queryCourse returns for courseId once, with code
     * 100, then completes.
     */
    public Observable<ResponseResult<CourseBean>> getCourse(final int courseId) {
        return new Observable<ResponseResult<CourseBean>>() {
            @Override
            protected void subscribeActual(Observer<? super ResponseResult<CourseBean>> observer) {
                ResponseResult<CourseBean> responseResult = new ResponseResult<>(100);
                responseResult.setData(database.queryCourse(courseId));
                observer.onNext(responseResult);
                observer.onComplete();
            }
        }.compose(ApiRequestService.ioToMainTransformer());
    }

    /**
     * Wraps the String data from getCdnKey in a new HuaweiCDNKey as its private key. It uses the
     * no-timeout retry, so all work stays on the subscribing thread.
     */
    public Observable<HuaweiCDNKey> getHuaweiCdnKey(final String appToken) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<String>>>() {
            @Override
            public ObservableSource<ResponseResult<String>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService()
                        .getCdnKey();
            }
        }).map(new Function<ResponseResult<String>, HuaweiCDNKey>() {
            @Override
            public HuaweiCDNKey apply(ResponseResult<String> StringResponseResult) throws Exception {
                HuaweiCDNKey cdnKey = new HuaweiCDNKey();
                cdnKey.setPrivateKey(StringResponseResult.getData());
                return cdnKey;
            }
        }).compose(retryWithTokenRefreshNoTimeout());
    }

    /**
     * Forwards token and kit_uuid to login.
     */
    public Observable<ResponseResult<UserAndVipTime>> checkUserVip(final String token, final String kit_uuid) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
            @Override
            public ObservableSource<ResponseResult<UserAndVipTime>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService().login(token, kit_uuid);
            }
        }).compose(retryWithTokenRefresh());
    }

    /**
     * Fetches the questions of the given type through getQuestions.
     */
    public Observable<ResponseResult<List<QuestionBean>>> getQuestions(final int type) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<List<QuestionBean>>>>() {
            @Override
            public ObservableSource<ResponseResult<List<QuestionBean>>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService()
                        .getQuestions(type);
            }
        }).compose(retryWithTokenRefresh());
    }

    /**
     * Fetches one repair record by id through getRepairDetail.
     */
    public Observable<ResponseResult<RepairDetail>> getRepairDetailById(final String id) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<RepairDetail>>>() {
            @Override
            public ObservableSource<ResponseResult<RepairDetail>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService()
                        .getRepairDetail(id);
            }
        }).compose(retryWithTokenRefresh());
    }

    /**
     * Fetches the repair history list; this method sends no arguments of its own.
     */
    public Observable<ResponseResult<List<RepairHistoryBean>>> getRepairHistory() {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<List<RepairHistoryBean>>>>() {
            @Override
            public ObservableSource<ResponseResult<List<RepairHistoryBean>>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService()
                        .getRepairHistory();
            }
        })
                .compose(retryWithTokenRefresh());
    }

    /**
     * Forwards all five arguments, operation included, to otherLogin.
     */
    public Observable<ResponseResult<UserAndVipTime>> reportUsage(final String phone, final String email, final String deviceId, final String packetUuid, final int operation) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
            @Override
            public ObservableSource<ResponseResult<UserAndVipTime>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService()
                        .otherLogin(phone, email, deviceId, packetUuid, operation);
            }
        }).compose(retryWithTokenRefresh());
    }

    /**
     * Sends packetUuid and coupon to checkUpdate.
     */
    public Observable<ResponseResult<String>> redeemCode(final String packetUuid, final String coupon) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<String>>>() {
            @Override
            public ObservableSource<ResponseResult<String>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService()
                        .checkUpdate(packetUuid, coupon);
            }
        }).compose(retryWithTokenRefresh());
    }

    /**
     * Fetches the VIP products for packetId.
     */
    public Observable<ResponseResult<VipProducts>> getVipProducts(final int packetId) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<VipProducts>>>() {
            @Override
            public ObservableSource<ResponseResult<VipProducts>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService()
                        .getVipProducts(packetId);
            }
        }).compose(retryWithTokenRefresh());
    }

    /**
     * Gets the WeChatPayOrderInfo for orderId from createWeChatOrder.
     */
    public Observable<ResponseResult<WeChatPayOrderInfo>> getWeChatPayOrder(final String orderId) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<WeChatPayOrderInfo>>>() {
            @Override
            public ObservableSource<ResponseResult<WeChatPayOrderInfo>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService()
                        .createWeChatOrder(orderId);
            }
        }).compose(retryWithTokenRefresh());
    }

    /**
     * Sends deviceId to downloadCommunityCourse and emits its Integer result.
     */
    public Observable<ResponseResult<Integer>> getUserPoints(final String deviceId) {
        return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<Integer>>>() {
            @Override
            public ObservableSource<ResponseResult<Integer>> apply(String s) throws Exception {
                return ApiClient.getInstance().getApiService().downloadCommunityCourse(deviceId);
            }
        }).compose(retryWithTokenRefresh());
    }


}
