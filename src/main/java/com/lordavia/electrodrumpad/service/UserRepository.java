package com.lordavia.electrodrumpad.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.h;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.j;
import com.lordavia.analyze.LoginPlatform;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.ThreeLoginActivity;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.entity.Advertisement;
import com.lordavia.electrodrumpad.entity.BannerBean;
import com.lordavia.electrodrumpad.entity.ConversionIntegrl;
import com.lordavia.electrodrumpad.entity.CourseBase;
import com.lordavia.electrodrumpad.entity.CourseBean;
import com.lordavia.electrodrumpad.entity.CourseLeadBean;
import com.lordavia.electrodrumpad.entity.IntegralList;
import com.lordavia.electrodrumpad.entity.LightKitBean;
import com.lordavia.electrodrumpad.entity.LightsBean;
import com.lordavia.electrodrumpad.entity.PageResponseResult;
import com.lordavia.electrodrumpad.entity.ServerInfo;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.entity.SoundPacketLeadBean;
import com.lordavia.electrodrumpad.entity.User2;
import com.lordavia.electrodrumpad.entity.UserCourse;
import com.lordavia.electrodrumpad.entity.http.ResponseBanner;
import com.lordavia.electrodrumpad.entity.http.ResponseMusic;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.utils.LogUtils;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Only getInstance creates the object, and the constructor loads the saved user and may reset
 * database state, so the first getInstance call does file and database work on whichever thread
 * makes it.
 */
public class UserRepository {
    /**
     * Assigned from SoundPacketDao.getInstance() in the constructor; several methods call
     * SoundPacketDao.getInstance() directly instead, and the two are used interchangeably
     * throughout the class.
     */
    private SoundPacketDao database;
    CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Lazily resolved location of the serialized user; null until getUserFile asks CacheDirs, and
     * set back to null by deleteUserFile so the next call resolves it again.
     */
    private File userFile;
    /**
     * Set once by the synchronized getInstance and never cleared by the code shown here.
     */
    private static UserRepository instance;
    /**
     * In-memory copy of the stored user; null means nobody is signed in, which getUserId turns
     * into -1 and isVip into false, and every method that reads the user goes through this field
     * rather than the file, except hasNoUserFile.
     */
    private User2 user;
    /**
     * Initialized when the class is loaded, so MyApp must already hold its context at that point;
     * the constructor, loadSoundPackets and loadCollectPackets open the same named preference file
     * again into locals, and those read and write the same stored values as this field.
     */
    private static SharedPreferences prefs = MyApp.getContext().getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, Context.MODE_PRIVATE); // 获取SharedPreferences对象

    /**
     * 私有构造函数
     */
    private UserRepository() {
        // The field is always null here because the constructor runs only once, so the stored user
        // is always read; whatever readObject returns is cast to User2 and stays null when nothing
        // was stored.
        if (user == null) {
            user = (User2) FileUtils.readObject(getUserFile().getAbsolutePath());
        }
        // Must be set before the no-user branch below, which resets collect and lock state through
        // this field.
        database = SoundPacketDao.getInstance();
        // With no stored user the app is put into signed-out state: the user token key gets the
        // NoUser placeholder, VIP open time and open days become -1 and collect and lock state is
        // reset in the database, the same values logout writes when a user signs out.
        if (user == null) {
            com.bytedance.sdk.commonsdk.biz.proguard.config.AppPreferences.getInstance().putString("KEY_USER_TOKEN", "NoUser");
            SharedPreferences prefs =  MyApp.getContext().getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, Context.MODE_PRIVATE);
            prefs.edit().putLong("VIP_OPEN_TIME",  -1).apply();
            prefs.edit().putInt("VIP_OPEN_DAYS",  -1).apply();
            database.resetCollectAndLock();
        }
    }

    /**
     * 判断是否需要请求网络（同一天内只请求一次）
     * @param prefKey 存储上次请求时间的键
     * @return 需要请求时返回 true
     */
    private boolean needsRefresh(String prefKey) {
        // 创建 SimpleDateFormat 对象，用于格式化日期
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // 获取系统当前时间戳
        final Date now = new Date(System.currentTimeMillis());
        // 获取 SharedPreferences 中存储的时间戳
        final Date last = new Date(prefs.getLong(prefKey,0));

        // Compares calendar days formatted as yyyyMMdd, not elapsed time: a stamp at 23:59 and a
        // check at 00:01 the next day refresh, while 08:00 and 22:00 on the same day do not. A
        // missing key reads as 0, which formats to a day around 1970, so the first check for a key
        // always returns true.
        if (dateFormat.format(now).equals(dateFormat.format(last))) {
            Logger.debug("getLights 不获取网络数据");
            return false;
        }
        // This method only reads the stamp; the paging loaders write it themselves after a
        // response with code 0, so a failed request leaves the day open for another attempt.
        return true;
    }

    /**
     * 统计登录方式
     *
     * @param user
     * @param context
     */
    private void reportLoginWay(User2 user, Context context) {
        // Called by logout before the user file is deleted, because afterwards there is no user to
        // read; with no user nothing is reported.
        if (user == null) {
            return;
        }
        // login_way values 0, 1, 2, -1 and 3 each map to one LoginPlatform constant passed to
        // EventTracker.profileSignOff; any other value reports nothing and the method simply
        // returns.
        if (user.getLogin_way() == 0) {
            com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker.getInstance().profileSignOff(LoginPlatform.OPEN_QQ);
        } else if (user.getLogin_way() == 1) {
            com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker.getInstance().profileSignOff(LoginPlatform.OPEN_WEIXIN);
        } else if (user.getLogin_way() == 2) {
            com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker.getInstance().profileSignOff(LoginPlatform.OPEN_ALIPAY);
        } else if (user.getLogin_way() == -1) {
            com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker.getInstance().profileSignOff(LoginPlatform.PHONE_NO);
        } else if(user.getLogin_way() == 3){
            com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker.getInstance().profileSignOff(LoginPlatform.EMAIL);
        }
    }


    /**
     * 创建统一的重试逻辑及线程调度
     *
     * @param <T> 数据类型
     * @return ObservableTransformer<T, T>
     */
    private static <T> ObservableTransformer<T, T> applyRetryTransformer() {
        // Each call builds a new transformer, and each compose() runs apply once, so every
        // composed chain gets its own retry handler and its own pair of counters below.
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // retryWhen hands every upstream error to the handler; subscribeOn placed after it
                // makes the subscription, and with it the token check and the request, start on
                // the io scheduler, the 60 second timeout covers the whole attempt including any
                // retry, and observeOn delivers results and errors on the main thread.
                return upstream.retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {

                    // Fields of the handler created at compose time, so they persist across every
                    // subscription to the resulting Observable: after one token retry, even a
                    // later subscription to that same Observable gets no further retry for that
                    // error type.
                    private int invalidAppTokenRetries = 0;
                    private int userTokenRetries = 0;

                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                        // flatMap turns each error into a decision: an Observable that emits makes
                        // retryWhen resubscribe to the whole upstream, including obtainToken,
                        // while an error Observable ends the chain with that error.
                        return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                Logger.warn("发生错误=" + throwable);
                                // One reload of the app token is allowed: the first
                                // InvalidAppTokenException subscribes to
                                // AppTokenLoader.getTokenAsync, and when that emits the upstream
                                // runs again so obtainToken reads the freshly cached token; a
                                // second one in the same chain fails with a plain Throwable.
                                if (throwable instanceof ResponseResult.InvalidAppTokenException) { // appToken错误，重新获取
                                    if (invalidAppTokenRetries > 0) {
                                        return Observable.error(new Throwable("重试次数达到最大"));
                                    }
                                    invalidAppTokenRetries++;
                                    return AppTokenLoader.getInstance().getTokenAsync();
                                } else if (throwable instanceof ResponseResult.UserTokenException) { // 未登录，重新获取
                                    // The same single-retry rule for the user token, loaded
                                    // through TokenLoader; the count is kept apart from the app
                                    // token count, so one chain can retry once for each kind of
                                    // token.
                                    if (userTokenRetries > 0) {
                                        return Observable.error(new Throwable("UserToken重试次数达到最大"));
                                    }
                                    userTokenRetries++;
                                    return TokenLoader.getInstance().getTokenAsync();
                                } else { // 其他错误
                                    // Any other error, including the exceptions the loaders throw
                                    // for a non-zero response code, passes straight through with
                                    // no retry.
                                    return Observable.error(throwable);
                                }
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io())
                        .timeout(60, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }


    /**
     * 填充音乐包数据到 ResponseResult 对象中。
     * 根据提供的关键字，从本地数据库中查询匹配的音乐包（普通和带导学的），并设置到 ResponseResult 中。
     *
     * @param key 用于过滤音乐包的关键字（音乐包名称）。如果为空或 null，则不进行查询。
     * @param result 要填充的 ResponseResult 对象，将包含查询到的音乐包数据。
     */
    private void fillSoundPackets(String key, ResponseResult<List<SoundPacketBase>> result) {
        // A new list is always set on the result, so an empty or null key gives an empty list
        // rather than leaving earlier data in place.
        List<SoundPacketBase> resultList = new ArrayList<>();

        if (!TextUtils.isEmpty(key)) {
            // 查询普通的音乐包
            List<SoundPacketBean> normalPackets = database.searchPacketsByName(key);
            for (SoundPacketBean soundPacketBean : normalPackets) {
                // Each normal pack gets its last unlocked course looked up by remote_id; guided
                // packs below are looked up by uuid through their own course table instead.
                soundPacketBean.setLastCoure(database.queryUnlockedCourse(soundPacketBean.getRemote_id()));
            }
            // Normal packs come first in the combined list and guided packs follow, both typed as
            // SoundPacketBase.
            resultList.addAll(normalPackets);

            // 查询带导学的音乐包
            List<SoundPacketLeadBean> guidedPackets = database.searchLeadPacketsByName(key);
            for(SoundPacketLeadBean leadBean : guidedPackets){
                leadBean.setLastCoure(database.queryUnlockedLeadCourse(leadBean.getUuid()));
            }
            resultList.addAll(guidedPackets);
        }

        // 设置查询结果到 ResponseResult 对象
        result.setData(resultList);
    }

    /**
     * 静态方法，用于启动登录活动
     *
     * @param context 启动登录活动的上下文
     */
    public static void startLoginActivity(Context context) {
        // 创建登录活动的意图
        Intent loginIntent = new Intent(context, ThreeLoginActivity.class);
        // 启动登录活动
        context.startActivity(loginIntent);
    }

    /**
     * 获取Courses列表数据
     *
     *
     * @return
     */
    private Observable<ResponseResult<List<CourseBean>>> fetchCourses() {
        // Needs only the app token. The map saves every returned course through saveCourses and
        // then returns a result carrying the server's code and message without calling setData, so
        // subscribers learn whether the sync succeeded but get no course list from it.
        return obtainToken(false)
                .flatMap(new Function<String, ObservableSource<ResponseResult<List<CourseBean>>>>() {
                    @Override
                    public ObservableSource<ResponseResult<List<CourseBean>>> apply(String s) throws Exception {
                        return ApiClient.getInstance().getApiService().getCourseList();
                    }
                })
                .map(new Function<ResponseResult<List<CourseBean>>, ResponseResult<List<CourseBean>>>() {
                    @Override
                    public ResponseResult<List<CourseBean>> apply(ResponseResult<List<CourseBean>> responseResult) throws Exception {
                        ResponseResult<List<CourseBean>> result = new ResponseResult<>(responseResult.getCode(), responseResult.getMsg());
                        List<CourseBean> courseList = responseResult.getData();
                        //保存到数据库
                        database.saveCourses(courseList);
                        return new ResponseResult<>(responseResult.getCode(), responseResult.getMsg());
                    }
                })
                .compose(applyRetryTransformer());
    }

    /**
     * 获取 AppToken，需要时同时检查 UserToken
     *
     * @param needUserToken 是否需要 UserToken
     * @return Observable<String>
     */
    private static Observable<String> obtainToken(final boolean needUserToken) {
        // defer postpones the token reads to subscription time, so each resubscription made by
        // applyRetryTransformer sees a token that was just reloaded; reading the token when this
        // method is called would retry with the same empty value.
        return Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                String appToken = AppTokenLoader.getInstance().getCachedToken();
                // An empty app token fails the stream with InvalidAppTokenException, the error the
                // retry transformer answers by loading a new app token.
                if (TextUtils.isEmpty(appToken)) {
                    throw new ResponseResult.InvalidAppTokenException();
                }
                // Only calls that act on the signed-in account pass true; the user token is
                // checked for presence but not emitted, and every flatMap in this class ignores
                // the emitted string anyway.
                if (needUserToken) {
                    String token = TokenLoader.getInstance().getToken();
                    if (TextUtils.isEmpty(token)) {
                        throw new ResponseResult.UserTokenException();
                    }
                    Logger.debug("获取到缓存userToken");
                }

                Logger.debug("获取到缓存Token");
                // The emitted app token serves only as the trigger for the flatMap that issues the
                // actual request.
                return Observable.just(appToken);
            }
        });
    }

    /**
     * 获取 UserRepository 的单例实例
     *
     * @return UserRepository 实例
     */
    public static synchronized UserRepository getInstance() {
        // synchronized so two threads cannot both see null and each build an instance, which would
        // read the user file twice and could reset database state twice.
        if (instance == null) {
            instance = new UserRepository();
        }
        return instance;
    }

    /**
     * 判断当前用户是否为VIP
     *
     * @return 是否为VIP
     */
    public boolean isVip() {
        // Reads only the cached user, so after logout or with no user file this is false without
        // any disk or network access.
        if (user != null && user.isVip()) {
            return true;
        }
        return false;
    }

    /**
     * 获取banner推荐
     */
    public Observable<ResponseResult<List<BannerBean>>> getBanners() {
        // Uses banner type 0.
        return loadBanners(0);
    }



    /**
     * Emits up to two results: cached banners for bannerType and, after a successful fetch, the
     * refreshed banners read back from the database. mergeDelayError subscribes to both at once,
     * so either may arrive first, and a network error is reported only after the local result has
     * been delivered.
     */
    public Observable<ResponseResult<List<BannerBean>>> loadBanners(final int bannerType) {
        //读取本地数据库 banner 数据
        Observable<ResponseResult<List<BannerBean>>> localObservable = new Observable<ResponseResult<List<BannerBean>>>() {
            @Override
            protected void subscribeActual(Observer<? super ResponseResult<List<BannerBean>>> observer) {
                // The local result carries code 100, while the network result keeps the server's
                // code and message.
                ResponseResult<List<BannerBean>> result = new ResponseResult<>(100);
                //读取本地 banner 数据
                List<BannerBean> bannerBeans = SoundPacketDao.getInstance().queryBanners(bannerType);
                result.setData(bannerBeans);
                for (BannerBean bannerBean : bannerBeans) {
                    //详情类型为1的banner关联本地音乐包
                    if (bannerBean.getDetails_type() == 1) {
                        // Banners with details_type 1 link to a sound pack; the stored pack, with
                        // its last unlocked course attached, replaces the one embedded in the
                        // banner, and a pack missing from the database leaves the embedded one as
                        // it was.
                        SoundPacketBean bean = SoundPacketDao.getInstance().queryPacketById(bannerBean.getMusic().getRemote_id());
                        if(bean!=null) {
                            bean.setLastCoure(database.queryUnlockedCourse(bean.getRemote_id()));
                            bannerBean.setMusic(bean);
                        }
                    }
                }
                observer.onNext(result);
                observer.onComplete();
            }
        }.compose(ApiRequestService.ioToMainTransformer());

        // 网络数据获取并处理
        Observable<ResponseResult<List<BannerBean>>> networkObservable = obtainToken(false)
                .flatMap(new Function<String, ObservableSource<ResponseResult<List<ResponseBanner>>>>() {
                    @Override
                    public ObservableSource<ResponseResult<List<ResponseBanner>>> apply(String s) throws Exception {
                        //读取网络 banner 数据
                        return ApiClient.getInstance().getApiService().getIosBanners(bannerType);
                    }
                })
                .map(new Function<ResponseResult<List<ResponseBanner>>, ResponseResult<List<BannerBean>>>() {
                    @Override
                    public ResponseResult<List<BannerBean>> apply(ResponseResult<List<ResponseBanner>> responseBannerResult) throws Exception {
                        List<ResponseBanner> responseBanners = responseBannerResult.getData();
                        ResponseResult<List<BannerBean>> result = new ResponseResult<>(responseBannerResult.getCode(), responseBannerResult.getMsg());
                        // With an empty or null list nothing is saved and the result keeps the
                        // server's code with no data set; otherwise banners are saved first and
                        // each banner's pack is then written through saveAndQueryMusic, so the
                        // read-back below finds the packs the banners link to.
                        if (responseBanners != null && responseBanners.size() > 0) {
                            // 保存banner到数据库
                            SoundPacketDao.getInstance().saveBanners(responseBanners);

                            // 存入音乐包
                            for (ResponseBanner responseBanner : responseBanners) {
                                if (responseBanner.getMusic() != null) {
                                    SoundPacketDao.getInstance().saveAndQueryMusic(responseBanner.getMusic());
                                }
                            }

                            //查询数据
                            List<BannerBean> bannerBeans = SoundPacketDao.getInstance().queryBanners(bannerType);
                            // The saved rows are read back rather than converting the response
                            // directly, so both sources emit banners built the same way from the
                            // database.
                            for (BannerBean bannerBean : bannerBeans) {
                                //详情类型为1的banner关联本地音乐包
                                if (bannerBean.getDetails_type() == 1) {
                                    SoundPacketBean bean = SoundPacketDao.getInstance().queryPacketById(bannerBean.getMusic().getRemote_id());
                                    bean.setLastCoure(database.queryUnlockedCourse(bean.getRemote_id()));
                                    bannerBean.setMusic(bean);
                                }
                            }
                            result.setData(bannerBeans);
                        }
                        return result;
                    }
                })
                .compose(applyRetryTransformer());

        // 合并两个数据源
        return Observable.mergeDelayError(localObservable, networkObservable);
    }

    /**
     * 获取积分列表数据
     */
    public Observable<ResponseResult<List<IntegralList>>> getIntegralList(final int coinType,final String userIds) {
        //先获取token
        return obtainToken(true).
                flatMap(new Function<String, ObservableSource<ResponseResult<List<IntegralList>>>>() {
                    @Override
                    public ObservableSource<ResponseResult<List<IntegralList>>> apply(String s) throws Exception {
                        // Requires both tokens; coinType and userIds go into the request unchanged
                        // and the server response is passed through without touching the database.
                        return ApiClient.getInstance().getApiService().getIntegralRecords(coinType,userIds);
                    }
                })
                .compose(applyRetryTransformer());
    }

    /**
     * 请求音乐包列表数据
     *
     * @param pageNo   页码
     * @param pageSize 页面大小
     * @param collect  是否收藏
     */
    @Deprecated
    public Observable<ResponseResult<List<SoundPacketBean>>> getSoundPacketsLegacy(final int pageNo, final int pageSize, final int eTag, final boolean collect) {
        // Delegates with startsWith 0 and never reaches the network.
        return fetchSoundPackets(pageNo, pageSize, eTag, collect, 0);
    }

    /**
     * 获取音乐包列表数据
     *
     * @param pageNo   当前页数
     * @param pageSize 页面大小
     * @param collect  是否收藏
     */
    @Deprecated
    public Observable<ResponseResult<List<SoundPacketBean>>> fetchSoundPackets(final int pageNo, final int pageSize, final int eTag, final boolean collect, final int startsWith) {
        // Reads only the database, with no token and no request; the paging cut-off is the global
        // last-page update time, which is null until a network page has been stored or after
        // logout clears it.
        return new Observable<ResponseResult<List<SoundPacketBean>>>() {
            @Override
            protected void subscribeActual(Observer<? super ResponseResult<List<SoundPacketBean>>> observer) {
                ResponseResult<List<SoundPacketBean>> result = new ResponseResult<>(100);
                List<SoundPacketBean> pointFeeList = database.queryPacketsSearchSorted(pageNo, pageSize, eTag, collect, startsWith, "0" , prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME", null));
                //轮询读取本地数据库缓存是否带导学
                for(SoundPacketBean soundPacketBean : pointFeeList){
                    soundPacketBean.setLastCoure(database.queryUnlockedCourse(soundPacketBean.getRemote_id()));
                }


                result.setData(pointFeeList);
                observer.onNext(result);
                observer.onComplete();
            }
        }
                .compose(ApiRequestService.ioToMainTransformer());
    }


    /**
     * 获取分类音乐包列表数据
     *
     * @param sex           分类标识
     * @param pageNo        页码
     * @param pageSize      页面大小
     * @param type          本地查询条件
     * @param isFirst       是否加载下一页
     * @param isCheckRemote 是否检查网络数据
     */
    public Observable<PageResponseResult<List<SoundPacketBean>>> loadSoundPackets(final int sex, final  int pageNo, final int pageSize, final int type, final boolean isFirst, boolean isCheckRemote) {
        // A local handle on the same preference file as the static prefs field, captured by the
        // anonymous classes below.
        SharedPreferences prefs = MyApp.getContext().getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, Context.MODE_PRIVATE);
        // The database-only page for category sex, emitted once with code 100 and no total or end
        // flag.
        Observable<PageResponseResult<List<SoundPacketBean>>> observable = new Observable<PageResponseResult<List<SoundPacketBean>>>() {
            @Override
            protected void subscribeActual(Observer<? super PageResponseResult<List<SoundPacketBean>>> observer) {
                PageResponseResult<List<SoundPacketBean>> result = new PageResponseResult<>(100);
                //当前请求内容在上次请求中的最后一条数据的时间就是当前页的最后一条时间优先，否则全量 最后一条 时间
                String updateTime = j.c(prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME_" + sex, null), prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME", null));
                // The cut-off passed to the query is j.c of the category's last-page time and the
                // global last-page time; the query returns page pageNo of pageSize packs of this
                // category and type.
                List<SoundPacketBean> pointFeeList = database.queryPacketsByType(sex,pageNo, pageSize , type,  updateTime);
                //轮询读取本地数据库缓存是否带导学
                for(SoundPacketBean soundPacketBean : pointFeeList){
                    soundPacketBean.setLastCoure(database.queryUnlockedCourse(soundPacketBean.getRemote_id()));
                }
                result.setData(pointFeeList);
                observer.onNext(result);
                observer.onComplete();
            }
        }
                .compose(ApiRequestService.ioToMainTransformer());
        // Without a remote check only the database page is returned and no preference is read
        // beyond the cut-off.
        if(!isCheckRemote){
            return observable;
        }
        String updateTime = prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME_" + sex, null);
        // updateTime starts as the category's last-page time and is replaced by the global one
        // when j.b of the two holds; it is used only by the load-next path, since a refresh
        // overwrites it below.
        if(j.b(prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME_"+sex, null), prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME", null))){
            updateTime = prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME", null);
        }
        int localTotalSize = 0;
        boolean isEndPage = false;
        int startsWithPoniter;
        //本地数据已满或者已经到了最后一页时，不请求网络数据
        if(isFirst){
            // The stored total defaults to -1, so with no record any pageNo of 1 or more with a
            // positive pageSize goes to the network.
            localTotalSize = prefs.getInt(PrefKeys.KEY_LOCAL_TOTAL_SIZE+"_" + sex, -1);
            isEndPage = prefs.getBoolean("KEY_LOAD_SOUND_IS_END_PAGE_" + sex, false);
            // Skips the network when the database already covers the requested page or the server
            // already reported the end of the list. Example: pageNo 3 and pageSize 10 need 30
            // rows; with a stored total of 35 the local page is returned alone, with 25 the next
            // server page is fetched.
            if(pageNo * pageSize <= localTotalSize || isEndPage){
                return observable;
            }
            // Load-next requests from updateTime with type argument 0.
            startsWithPoniter = 0;
        }else{
            //刷新时用第一条数据的时间进行请求
            if(!needsRefresh(PrefKeys.KEY_LAST_REFRESH_TIME+"_" + sex)){
                // A refresh reaches the network at most once per calendar day for each category;
                // on a repeat the cached page alone is returned.
                return observable;
            }
            // Refresh requests from the newest update time stored for the category, with type
            // argument 1.
            updateTime = prefs.getString("KEY_FIRST_PAGE_UPDATE_TIME_" + sex, null);
            startsWithPoniter = 1;
        }
        // Copied into effectively final locals so the anonymous Function classes below can capture
        // them.
        String requestUpdateTime = updateTime;
        int requestType = startsWithPoniter;
        //网络数据获取
        Observable<PageResponseResult<List<SoundPacketBean>>> netObservable = obtainToken(false)
                .flatMap(new Function<String, ObservableSource<ResponseResult<List<ResponseMusic>>>>() {
                    @Override
                    public ObservableSource<ResponseResult<List<ResponseMusic>>> apply(String s) throws Exception {
                        // The server page size is fixed at 20 here whatever pageSize is, and the
                        // short-page check further down compares against the same 20.
                        Logger.debug("loadSoundPackets   拉取的数据上一次最后一条时间时间:"+requestUpdateTime+" ," + requestType);
                        //获取服务器网上声音包数据
                        return ApiClient.getInstance().getApiService().fetchMusics(20, requestUpdateTime, 1, requestType, sex);
                    }
                })
                .map(new Function<ResponseResult<List<ResponseMusic>>, PageResponseResult<List<SoundPacketBean>>>() {
                    @Override
                    public PageResponseResult<List<SoundPacketBean>> apply(ResponseResult<List<ResponseMusic>> responseResult) throws Exception {
                        Logger.debug("loadSoundPackets  获取了网络数据 response msg:"+responseResult.getMsg());
                        // Starts as pageNo; the final read-back returns the first
                        // requestPageSize*pageSize rows from page 1, so the subscriber gets every
                        // page up to this one in a single list.
                        int requestPageSize = pageNo;
                        PageResponseResult<List<SoundPacketBean>> resultList = new PageResponseResult<>(0);
                        List<ResponseMusic> responseMusicList = responseResult.getData();
                        // Seeded from storage so a refresh, which never sets the flag, reports the
                        // stored end state. The response is saved before its code is checked, so
                        // rows from a non-zero response are still stored before the exception
                        // below fails the stream.
                        boolean isEndPage = prefs.getBoolean("KEY_LOAD_SOUND_IS_END_PAGE_" + sex, false);
                        //保存到数据库
                        database.saveMusicList(responseMusicList,true);
                        if (responseResult.getCode() == 0) {
                            //更新上一次刷新访问时间(非加载下一页)
                            if(!isFirst) {
                                // The refresh day is stamped only on success, and that is the
                                // value needsRefresh reads next time.
                                prefs.edit().putLong(PrefKeys.KEY_LAST_REFRESH_TIME+"_" + sex, System.currentTimeMillis()).apply();
                            }
                            if (responseMusicList != null && responseMusicList.size() > 0) {
                                //存储最后一页的更新时间
                                String lastOfPageUpdateTime = prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME_" + sex, null);
                                if(lastOfPageUpdateTime == null){
                                    lastOfPageUpdateTime = responseMusicList.get(0).getUpdated_at();
                                }
                                String headInfoUpdateTime = prefs.getString("KEY_FIRST_PAGE_UPDATE_TIME_" + sex, null);
                                if(headInfoUpdateTime == null){
                                    headInfoUpdateTime = responseMusicList.get(0).getUpdated_at();
                                }
                                //校正最后一页的更新时间 (保证都是网络端返回的 字段)
                                for(int i = 0; i < responseMusicList.size(); i++) {
                                    ResponseMusic responseMusic = responseMusicList.get(i);
                                    Date date = h.a(responseMusic.getUpdated_at());
                                    long unixTimestamp = date.getTime();
                                    long headTimestamp = h.a(headInfoUpdateTime).getTime();
                                    if (unixTimestamp > headTimestamp) {
                                        headInfoUpdateTime = responseMusic.getUpdated_at();
                                    }
                                    long lastTimestamp = h.a(lastOfPageUpdateTime).getTime();
                                    if (unixTimestamp < lastTimestamp) {
                                        lastOfPageUpdateTime = responseMusic.getUpdated_at();
                                    }
                                    Logger.debug("loadSoundPackets " + responseMusic.getPacket_name() + "  Updated_at:"+responseMusic.getUpdated_at());
                                }
                                prefs.edit().putString("KEY_LAST_OF_PAGE_UPDATE_TIME_" + sex, lastOfPageUpdateTime).apply();
                                prefs.edit().putString("KEY_FIRST_PAGE_UPDATE_TIME_" + sex, headInfoUpdateTime).apply();
                                // The category's stored total is recounted from the database
                                // instead of being added up, with the cut-off j.c of the new
                                // oldest time and the global last-page time, and is what the skip
                                // check at the top compares against next time.
                                int netTotalSize = database.countPacketsByTypeSince(1, "0", sex, j.c(lastOfPageUpdateTime, prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME", null)));

                                prefs.edit().putInt(PrefKeys.KEY_LOCAL_TOTAL_SIZE+"_" + sex, netTotalSize).apply();

                                Logger.debug("loadSoundPackets   刷新更新时间:"+prefs.getString("KEY_FIRST_PAGE_UPDATE_TIME_" + sex, null) +" ,下一页更新时间："+ prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME_" + sex, null));

                                // On the first load-next with no stored cut-off, requestPageSize
                                // drops to 1 so only one page is read back.
                                if(isFirst && TextUtils.isEmpty(requestUpdateTime)){
                                    requestPageSize = 1;
                                }
                                //如果查询的数据未满一页
                                if(responseMusicList.size() < 20 && isFirst) {
                                    // A short page, fewer than the 20 requested, on load-next
                                    // marks the category as ended; the skip check then keeps
                                    // load-next off the network until logout or clearIfNotLoggedIn
                                    // clears the flag.
                                    prefs.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE_" + sex, true).apply();
                                    isEndPage = true;
                                }
                            }else{
                                // An empty successful page on load-next also ends the list; on
                                // refresh an empty page changes nothing but the refresh day.
                                if(isFirst) {
                                    prefs.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE_" + sex, true).apply();
                                    isEndPage = true;
                                }
                            }
                        }else{
                            // A non-zero code fails the stream, and since this is not a token
                            // error the retry transformer passes it through unchanged.
                            throw new Exception("数据请求失败！");
                        }

                        // The cut-off is recomputed from the bounds just stored, so the read-back
                        // includes the rows saved by this response.
                        String updateTime = j.c(prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME_" + sex, null), prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME", null));
                        List<SoundPacketBean> pointFeeList = database.queryPacketsByType(sex,1, requestPageSize*pageSize , type,  updateTime);
                        //轮询读取本地数据库缓存是否带导学
                        for(SoundPacketBean soundPacketBean : pointFeeList){
                            soundPacketBean.setLastCoure(database.queryUnlockedCourse(soundPacketBean.getRemote_id()));
                        }

                        // The total reported to the subscriber uses the same cut-off as the rows
                        // it receives.
                        resultList.setLocalTotalSize(database.countPacketsByTypeSince(1, "0", sex, updateTime));
                        resultList.setEndPage(isEndPage);
                        resultList.setData(pointFeeList);
                        return resultList;
                    }
                }).compose(applyRetryTransformer());
        // Load-next returns only the network result, which already contains every page up to
        // pageNo; a refresh emits the cached page first and the refreshed one after it, with a
        // network error held back until the cached page is out.
        if(isFirst){
            return netObservable;
        }
        // 合并两个数据源
        return Observable.concatArrayDelayError(observable, netObservable);
    }

    /**
     * 同步音乐包列表数据
     *
     * @param pageNo   页码
     * @param pageSize 页面大小
     * @param sex  标签Id
     * @param type  类型
     */
    public Observable<ResponseResult<List<SoundPacketBean>>> syncSoundPackets(final int pageNo, final int pageSize, final int sex, final int type) {
        // 本地数据获取
        Observable<ResponseResult<List<SoundPacketBean>>> localObservable = new Observable<ResponseResult<List<SoundPacketBean>>>() {
            @Override
            protected void subscribeActual(Observer<? super ResponseResult<List<SoundPacketBean>>> observer) {
                ResponseResult<List<SoundPacketBean>> result = new ResponseResult<>(100);
                // Lists every stored pack for sex through queryPacketsByArtist; pageNo, pageSize
                // and type only shape the request.
                List<SoundPacketBean> pointFeeList = database.queryPacketsByArtist(sex);
                //轮询读取本地数据库缓存是否带导学
                for(SoundPacketBean soundPacketBean : pointFeeList){
                    soundPacketBean.setLastCoure(database.queryUnlockedCourse(soundPacketBean.getRemote_id()));
                }
                result.setData(pointFeeList);
                observer.onNext(result);
                observer.onComplete();
            }
        }.compose(ApiRequestService.ioToMainTransformer());


        // 网络数据获取并处理
        Observable<ResponseResult<List<SoundPacketBean>>> networkObservable = obtainToken(false)
                .flatMap(new Function<String, ObservableSource<ResponseResult<List<ResponseMusic>>>>() {
                    @Override
                    public ObservableSource<ResponseResult<List<ResponseMusic>>> apply(String s) throws Exception {
                        //获取服务器网上声音包数据
                        return ApiClient.getInstance().getApiService().getMusicsByArtist(pageNo, pageSize, sex, type);

                    }
                })
                .map(new Function<ResponseResult<List<ResponseMusic>>, ResponseResult<List<SoundPacketBean>>>() {
                    @Override
                    public ResponseResult<List<SoundPacketBean>> apply(ResponseResult<List<ResponseMusic>> responseMusicListResult) throws Exception {
                        // This result is replaced below by a code-100 one, so the server's code
                        // and message are not passed on and the subscriber receives the saved and
                        // re-read rows; the local and network Observables are joined with
                        // concatArrayDelayError, local first.
                        ResponseResult<List<SoundPacketBean>> result = new ResponseResult<>(responseMusicListResult.getCode(), responseMusicListResult.getMsg());
                        List<ResponseMusic> responseMusicList = responseMusicListResult.getData();
                        //保存到数据库
                        database.saveMusicList(responseMusicList, true);

                        result = new ResponseResult<>(100);
                        List<SoundPacketBean> pointFeeList = database.queryPacketsByArtist(sex);
                        //轮询读取本地数据库缓存是否带导学
                        for(SoundPacketBean soundPacketBean : pointFeeList){
                            soundPacketBean.setLastCoure(database.queryUnlockedCourse(soundPacketBean.getRemote_id()));
                        }
                        result.setData(pointFeeList);
                        return result;
                    }
                })
                .compose(applyRetryTransformer());

        // 合并两个数据源
        return Observable.concatArrayDelayError(localObservable, networkObservable);
    }

    /**
     * 请求音乐包列表数据
     *
     * @param page  页码
     * @param size 页面大小
     */
    public Observable<ResponseResult<List<SoundPacketBean>>> listMusic(int type,String type_name, int page, String remote_ids, int size, final boolean isHttpRequest) {
         // Network only. The response is saved first, and a non-empty list stamps
         // KEY_LAST_PULL_REMOTE_ALL_DATA_TIME, which logout and clearIfNotLoggedIn reset to 0.
         return obtainToken(false)
                 .flatMap(new Function<String, ObservableSource<ResponseResult<List<ResponseMusic>>>>() {
                     @Override
                     public ObservableSource<ResponseResult<List<ResponseMusic>>> apply(String s) throws Exception {
                         //获取服务器网上声音包数据
                         return ApiClient.getInstance().getApiService().getMusics(page, type_name, size, type);
                     }
                 })
                 .map(new Function<ResponseResult<List<ResponseMusic>>, ResponseResult<List<SoundPacketBean>>>() {
                     @Override
                     public ResponseResult<List<SoundPacketBean>> apply(ResponseResult<List<ResponseMusic>> responseMusicListResult) throws Exception {
                         //保存到数据库
                         List<ResponseMusic> responseMusicList = responseMusicListResult.getData();
                         database.saveMusicList(responseMusicList, true);
                         if(responseMusicList != null && responseMusicList.size() > 0){
                             //记录上一次拉取全部数据的时间
                             prefs.edit().putLong("KEY_LAST_PULL_REMOTE_ALL_DATA_TIME", System.currentTimeMillis()).apply();
                         }
                         Logger.debug("listMusic insertOrUpdateResponseMusic end responseMusicList size:"+(responseMusicList == null ? 0 : responseMusicList.size()));


                         // With isHttpRequest the subscriber gets database rows: queryAllPackets
                         // with size when type_name is empty, otherwise every pack whose name
                         // matches type_name, each with its last unlocked course; without it only
                         // the server's code and message come back.
                         if(isHttpRequest) {
                             ResponseResult<List<SoundPacketBean>> result = new ResponseResult<>(100);
                             List<SoundPacketBean> pointFeeList;
                             if (TextUtils.isEmpty(type_name)) {
                                 pointFeeList = database.queryAllPackets(size, "0");
                             } else {
                                 pointFeeList = database.searchPacketsByName(type_name);
                             }
                             //轮询读取本地数据库缓存是否带导学
                             for (SoundPacketBean soundPacketBean : pointFeeList) {
                                 soundPacketBean.setLastCoure(database.queryUnlockedCourse(soundPacketBean.getRemote_id()));
                             }

                             result.setData(pointFeeList);
                             return result;
                         }
                         return new ResponseResult<>(responseMusicListResult.getCode(), responseMusicListResult.getMsg());
                     }
                 })
                 .compose(applyRetryTransformer());
    }

    /**
     * 获取音乐包列表数据
     *
     * @param pageNo        当前页数
     * @param pageSize      页面大小
     * @param isFirst       是否加载下一页
     * @param isCheckRemote 是否检查网络数据
     * @param collect       是否收藏
     */
    public Observable<PageResponseResult<List<SoundPacketBean>>> loadSoundPacketsPaged(final int pageNo, final int pageSize, final boolean isFirst, boolean isCheckRemote, final int eTag, final boolean collect, final int startsWith) {
        // Local page built from the global cut-off, with the total from countPackets and the end
        // flag set when fewer rows than pageSize came back, for example 7 rows against a pageSize
        // of 10.
        Observable<PageResponseResult<List<SoundPacketBean>>> observable = new Observable<PageResponseResult<List<SoundPacketBean>>>() {
            @Override
            protected void subscribeActual(Observer<? super PageResponseResult<List<SoundPacketBean>>> observer) {
                PageResponseResult<List<SoundPacketBean>> result = new PageResponseResult<>(100);
                List<SoundPacketBean> pointFeeList = database.queryPacketsSearchSorted(pageNo, pageSize, eTag, collect, startsWith, "0" , prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME", null));
                //轮询读取本地数据库缓存是否带导学
                for(SoundPacketBean soundPacketBean : pointFeeList){
                    soundPacketBean.setLastCoure(database.queryUnlockedCourse(soundPacketBean.getRemote_id()));
                }
                result.setData(pointFeeList);
                int totalSize = database.countPackets(startsWith, "0");
                result.setLocalTotalSize(totalSize);
                result.setEndPage(pointFeeList.size() < pageSize);
                Logger.debug("loadSoundPackets  获取了本地数据 size:"+pointFeeList.size() + ",totalSize:"+totalSize);
                observer.onNext(result);
                observer.onComplete();
            }
        }
                .compose(ApiRequestService.ioToMainTransformer());
        if(!isCheckRemote){
            return observable;
        }
        String time = prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME", null);
        // The stored total is read in both modes, but only the load-next branch compares against
        // it.
        int localTotalSize = prefs.getInt(PrefKeys.KEY_LOCAL_TOTAL_SIZE, -1);
        boolean isEndPage = false;
        //本地数据是否已经满了
        int startReturnPoniter = 0;
        if(isFirst){
            isEndPage = prefs.getBoolean("KEY_LOAD_SOUND_IS_END_PAGE", false);
            // Same skip rule as loadSoundPackets, using the global total and the global end flag.
            if(pageNo * pageSize <= localTotalSize || isEndPage){
                return observable;
            }
        }else{
            // A refresh of the full list reaches the network at most once per calendar day.
            if(!needsRefresh(PrefKeys.KEY_LAST_REFRESH_TIME)){
                return observable;
            }
            time = prefs.getString("KEY_FIRST_PAGE_UPDATE_TIME", null);
            startReturnPoniter = 1;
        }
        String requestUpdateTime = time;
        int requestStartsWith = startReturnPoniter;
        // Load-next asks the server for 20 items, refresh for 40; the short-page test below uses
        // this same value.
        int pageSizeLend = isFirst ? 20 : 40; //请求服务器的一页大小
        //网络数据获取
        Observable<PageResponseResult<List<SoundPacketBean>>> netObservable = obtainToken(false)
                .flatMap(new Function<String, ObservableSource<ResponseResult<List<ResponseMusic>>>>() {
                    @Override
                    public ObservableSource<ResponseResult<List<ResponseMusic>>> apply(String s) throws Exception {
                        // The request sends category 0 as its last argument, whereas
                        // loadSoundPackets sends its sex value.
                        Logger.debug("loadSoundPackets   拉取的数据上一次最后一条时间时间:"+requestUpdateTime+" ," + requestStartsWith);
                        //获取服务器网上声音包数据
                        return ApiClient.getInstance().getApiService().fetchMusics(pageSizeLend, requestUpdateTime, 1, requestStartsWith, 0);
                    }
                })
                .map(new Function<ResponseResult<List<ResponseMusic>>, PageResponseResult<List<SoundPacketBean>>>() {
                    @Override
                    public PageResponseResult<List<SoundPacketBean>> apply(ResponseResult<List<ResponseMusic>> responseResult) throws Exception {
                        Logger.debug("loadSoundPackets  获取了网络数据 response msg:"+responseResult.getMsg());
                        int requestPageSize = pageNo;
                        PageResponseResult<List<SoundPacketBean>> resultList = new PageResponseResult<>(0);
                        List<ResponseMusic> responseMusicList = responseResult.getData();
                        // Seeded from storage for refresh, where it is never set. The response is
                        // saved before the code check, as in loadSoundPackets.
                        boolean isEndPage = prefs.getBoolean("KEY_LOAD_SOUND_IS_END_PAGE", false);
                        //保存到数据库
                        database.saveMusicList(responseMusicList,true);
                        if (responseResult.getCode() == 0) {
                            //更新上一次刷新访问时间(非加载下一页)
                            if(!isFirst) {
                                prefs.edit().putLong(PrefKeys.KEY_LAST_REFRESH_TIME, System.currentTimeMillis()).apply();
                            }
                            if (responseMusicList != null && responseMusicList.size() > 0) {
                                // The global total grows by the number of items received rather
                                // than being recounted; for example a stored 40 plus 20 new items
                                // gives 60.
                                int addSize = prefs.getInt(PrefKeys.KEY_LOCAL_TOTAL_SIZE,0);
                                prefs.edit().putInt(PrefKeys.KEY_LOCAL_TOTAL_SIZE, addSize + responseMusicList.size()).apply();
                                Logger.debug("loadSoundPackets  获取了网络数据 responseMusicList.size:"+responseMusicList.size());
                                //存储最后一页的更新时间
                                String timeStr = prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME", null);
                                if(timeStr == null){
                                    timeStr = responseMusicList.get(0).getUpdated_at();
                                }
                                //存储第一页的更新时间
                                String timeStrHead = prefs.getString("KEY_FIRST_PAGE_UPDATE_TIME", null);
                                if(timeStrHead == null){
                                    timeStrHead = responseMusicList.get(0).getUpdated_at();
                                }
                                //校正最后一页的更新时间 (保证都是网络端返回的 字段)
                                for(int i = 0; i < responseMusicList.size(); i++) {
                                    ResponseMusic responseMusic = responseMusicList.get(i);
                                    Date date = h.a(responseMusic.getUpdated_at());
                                    long unixTimestamp = date.getTime();
                                    long headTimestamp = h.a(timeStrHead).getTime();
                                    if (unixTimestamp > headTimestamp) {
                                        timeStrHead = responseMusic.getUpdated_at();
                                    }
                                    long lastTimestamp = h.a(timeStr).getTime();
                                    if (unixTimestamp < lastTimestamp) {
                                        timeStr = responseMusic.getUpdated_at();
                                    }

                                    Logger.debug("loadSoundPackets " +responseMusic.getPacket_name()+ "  Updated_at:"+responseMusic.getUpdated_at());
                                }
                                prefs.edit().putString("KEY_LAST_OF_PAGE_UPDATE_TIME", timeStr).apply();
                                prefs.edit().putString("KEY_FIRST_PAGE_UPDATE_TIME", timeStrHead).apply();

                                // After the global bounds move, categories 1 to 5 and the collect
                                // list recount their stored totals with j.c of their own last-page
                                // time and the new global oldest time, because their local queries
                                // also cut off with the global time.
                                for(int i = 1 ; i < 6; i++) {
                                    int netTotalSize = database.countPacketsByTypeSince(1, "0",i , j.c(prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME_"+i,null), timeStr));
                                    prefs.edit().putInt(PrefKeys.KEY_LOCAL_TOTAL_SIZE+"_" + i, netTotalSize).apply();
                                }
                                int netTotalSize = database.countCollectedSince(1, "0", j.c(prefs.getString("KEY_LAST_PAGE_UPDATE_TIME_COLLECT",null), timeStr));
                                prefs.edit().putInt(PrefKeys.KEY_LOCAL_TOTAL_SIZE_COLLECT, netTotalSize).apply();

                                Logger.debug("loadSoundPackets   刷新更新时间:"+prefs.getString("KEY_FIRST_PAGE_UPDATE_TIME", null) +" ,下一页更新时间："+ prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME", null));
                                if(isFirst && TextUtils.isEmpty(requestUpdateTime)){
                                    requestPageSize = 1;
                                }
                                //如果查询的数据未满一页
                                if(responseMusicList.size() < pageSizeLend && isFirst) {
                                    // A short page on load-next ends not only the global list but
                                    // also categories 1 to 5 and the collect list, so none of them
                                    // requests further pages.
                                    prefs.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE", true).apply();
                                    for(int i = 1 ; i < 6; i++) {
                                        prefs.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE_"+i, true).apply();
                                    }
                                    prefs.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE_COLLECT", true).apply();
                                    isEndPage = true;
                                }
                            }else{
                                if(isFirst) {
                                    prefs.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE", true).apply();
                                    for(int i = 1 ; i < 6; i++) {
                                        prefs.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE_"+i, true).apply();
                                    }
                                    prefs.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE_COLLECT", true).apply();
                                    isEndPage = true;
                                }
                            }
                        }else{
                            throw new Exception("数据请求失败！");
                        }
                        // The read-back takes the first requestPageSize*pageSize rows from page 1
                        // with 1 in the position where the local query passes startsWith, while
                        // the total below still counts with startsWith.
                        List<SoundPacketBean> pointFeeList = database.queryPacketsSearchSorted(1, requestPageSize*pageSize, eTag, collect, 1, "0", prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME", null));
                        //轮询读取本地数据库缓存是否带导学
                        for(SoundPacketBean soundPacketBean : pointFeeList){
                            soundPacketBean.setLastCoure(database.queryUnlockedCourse(soundPacketBean.getRemote_id()));
                        }
                        int netTotalSize = database.countPackets(startsWith, "0");
                        resultList.setLocalTotalSize(netTotalSize);
                        resultList.setEndPage(isEndPage);
                        Logger.debug("loadSoundPackets  请求服务器后，显示本地数据 size:"+pointFeeList.size() + ",totalSize:"+netTotalSize);
                        resultList.setData(pointFeeList);
                        return resultList;
                    }
                }).compose(applyRetryTransformer());
        // Same split as loadSoundPackets: load-next returns the network result alone, a refresh
        // concatenates the cached page and then the network result.
        if(isFirst){
            return netObservable;
        }

        // 合并两个数据源
        return Observable.concatArrayDelayError(observable, netObservable);
    }

    /**
     * 退出用户登录
     *
     * @param context
     */
    public void logout(Context context) {
        // Reported while the user is still cached, since deleteUserFile below clears it.
        reportLoginWay(getUser(),context);

        // Collect and lock state is reset here and once more near the end of the method.
        SoundPacketDao.getInstance().resetCollectAndLock();

        // Clears every paging key the loaders use, for the global list, categories 1 to 5 and the
        // collect list: cut-off times become null, totals and refresh stamps 0 and end flags
        // false, so the next load-next and the next refresh both reach the network.
        prefs.edit().putLong("KEY_LAST_PULL_REMOTE_ALL_DATA_TIME", 0).apply();
        prefs.edit().putLong(PrefKeys.KEY_LAST_REFRESH_TIME, 0).apply();
        prefs.edit().putString("KEY_LAST_OF_PAGE_UPDATE_TIME", null).apply();
        prefs.edit().putString("KEY_FIRST_PAGE_UPDATE_TIME", null).apply();
        prefs.edit().putInt(PrefKeys.KEY_LOCAL_TOTAL_SIZE, 0).apply();
        prefs.edit().putLong("KEY_LAST_GET_REMOTE_LIGHT_DATA_TIME", 0).apply();
        prefs.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE", false).apply();

        for(int i = 1; i < 6; i++) {
            prefs.edit().putLong(PrefKeys.KEY_LAST_REFRESH_TIME + "_" + i, 0).apply();
            prefs.edit().putString("KEY_LAST_OF_PAGE_UPDATE_TIME_" + i, null).apply();
            prefs.edit().putString("KEY_FIRST_PAGE_UPDATE_TIME_" + i, null).apply();
            prefs.edit().putInt(PrefKeys.KEY_LOCAL_TOTAL_SIZE+"_" + i, 0).apply();
            prefs.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE_" + i, false).apply();
        }
        prefs.edit().putLong(PrefKeys.KEY_LAST_REFRESH_TIME_COLLECT, 0).apply();
        prefs.edit().putString("KEY_LAST_PAGE_UPDATE_TIME_COLLECT", null).apply();
        prefs.edit().putString("KEY_FIRST_PAGE_UPDATE_TIME_COLLECT", null).apply();
        prefs.edit().putInt(PrefKeys.KEY_LOCAL_TOTAL_SIZE_COLLECT, 0).apply();
        prefs.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE_COLLECT", false).apply();

        // Lights are reset in their own preference file: the value under LIGHTS_DEFAULT_PREF goes
        // back to 0 and the default light name is restored, followed by a reset of light unlocks
        // in the database.
        MyApp.getContext().getSharedPreferences(PrefKeys.LIGHTS_DATA_PREF, Context.MODE_PRIVATE).edit().putLong(PrefKeys.LIGHTS_DEFAULT_PREF, 0).apply();
        MyApp.getContext().getSharedPreferences(PrefKeys.LIGHTS_DATA_PREF, Context.MODE_PRIVATE).edit().putString(PrefKeys.LIGHTS_DEFAULT_NAME_PREF, "七彩之光").apply();

        SoundPacketDao.getInstance().resetLightUnlocks();
        // The same NoUser placeholder the constructor writes when no user file exists.
        com.bytedance.sdk.commonsdk.biz.proguard.config.AppPreferences.getInstance().putString("KEY_USER_TOKEN", "NoUser");

        //删除本地头像文件
        if (!TextUtils.isEmpty(getUser().getHead_portrait())) {
            // The avatar path is read from the cached user, so this deletion has to stay ahead of
            // deleteUserFile, which nulls that user.
            File head_portraitFile = new File(getUser().getHead_portrait());
            if (head_portraitFile.exists()) {
                head_portraitFile.delete();
            }
        }

        // Removes the serialized user and clears both cached fields; getUser returns null from
        // here on.
        deleteUserFile();

        // The preference file with the default name is opened through the given context; the VIP
        // values written here are the same ones the constructor writes for a missing user.
        SharedPreferences prefs =  context.getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putLong("VIP_OPEN_TIME",  -1).apply();
        prefs.edit().putInt("VIP_OPEN_DAYS",  -1).apply();
        SoundPacketDao.getInstance().resetCollectAndLock();

        // Broadcasts are sent after every reset has been applied, so any receiver that reloads
        // data on them reads the cleared state.
        LocalBroadcasts.sendIntegral();
        LocalBroadcasts.sendReloadRefreshSoundpacks();

        //发送刷新用户信息广播
        LocalBroadcasts.sendRefreshUserData();
        //发送取消去广告的广播
        LocalBroadcasts.sendRemoveAd();
        //发送自定义灯光广播
        LocalBroadcasts.sendRefreshLights();
    }
    /**
     * 未登录时启动登录页并重置本地缓存状态。
     *
     * @return 未登录时返回 true
     */
    public boolean clearIfNotLoggedIn(Context context) {
        // 检查用户是否已登录
        User2 currentUser =  getUser();
        // Acts only when no user is cached: it starts the login screen first and then writes the
        // same paging, VIP and collect resets as logout, but leaves the lights preferences, light
        // unlocks and user token untouched and sends neither the remove-ad nor the lights
        // broadcast.
        if (currentUser  == null) {
            // 启动登录活动
            startLoginActivity(context);
            prefs.edit().putLong("KEY_LAST_PULL_REMOTE_ALL_DATA_TIME", 0).apply();
            prefs.edit().putString("KEY_LAST_OF_PAGE_UPDATE_TIME", null).apply();
            prefs.edit().putString("KEY_FIRST_PAGE_UPDATE_TIME", null).apply();
            prefs.edit().putLong(PrefKeys.KEY_LAST_REFRESH_TIME, 0).apply();
            prefs.edit().putInt(PrefKeys.KEY_LOCAL_TOTAL_SIZE, 0).apply();
            prefs.edit().putLong("KEY_LAST_GET_REMOTE_LIGHT_DATA_TIME", 0).apply();
            prefs.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE", false).apply();

            for(int i = 1; i < 6; i++) {
                prefs.edit().putLong(PrefKeys.KEY_LAST_REFRESH_TIME + "_" + i, 0).apply();
                prefs.edit().putString("KEY_LAST_OF_PAGE_UPDATE_TIME_" + i, null).apply();
                prefs.edit().putString("KEY_FIRST_PAGE_UPDATE_TIME_" + i, null).apply();
                prefs.edit().putInt(PrefKeys.KEY_LOCAL_TOTAL_SIZE+"_" + i, 0).apply();
                prefs.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE_" + i, false).apply();
            }
            prefs.edit().putLong(PrefKeys.KEY_LAST_REFRESH_TIME_COLLECT, 0).apply();
            prefs.edit().putString("KEY_LAST_PAGE_UPDATE_TIME_COLLECT", null).apply();
            prefs.edit().putString("KEY_FIRST_PAGE_UPDATE_TIME_COLLECT", null).apply();
            prefs.edit().putInt(PrefKeys.KEY_LOCAL_TOTAL_SIZE_COLLECT, 0).apply();
            prefs.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE_COLLECT", false).apply();

            prefs.edit().putLong("VIP_OPEN_TIME",  -1).apply();
            prefs.edit().putInt("VIP_OPEN_DAYS",  -1).apply();
            SoundPacketDao.getInstance().resetCollectAndLock();

            LocalBroadcasts.sendIntegral();
            LocalBroadcasts.sendReloadRefreshSoundpacks();

            //发送刷新用户信息广播
            LocalBroadcasts.sendRefreshUserData();

            // true tells the caller the login screen was started and the state was reset.
            return  true;
        }
        return  false;
    }

    /**
     * 判断用户文件中是否没有用户信息。
     *
     * @return 没有用户信息时返回 true，否则返回 false
     */
    public boolean hasNoUserFile() {
        // Reads the file again through CacheDirs instead of using the cached user or getUserFile,
        // so the answer reflects the disk even when the cache differs.
        return (User2) FileUtils.readObject(CacheDirs.getUserInfoFile().getAbsolutePath()) == null;
    }

    public Observable<SoundPacketBean> getSoundPacket(final long id) {
        // An unknown id completes without emitting, so subscribers see only onComplete.
        return new Observable<SoundPacketBean>() {
            @Override
            protected void subscribeActual(Observer<? super SoundPacketBean> observer) {
                // 查询对应 id 的声音包
                SoundPacketBean pointFee = SoundPacketDao.getInstance().queryPacketById(id);
                // A found pack gets its last unlocked course before being emitted.
                if(pointFee!=null) {
                    pointFee.setLastCoure(database.queryUnlockedCourse(pointFee.getRemote_id()));
                    // 如果查询到结果，触发 onNext 事件
                    observer.onNext(pointFee);
                }
                // 触发 onComplete 事件
                observer.onComplete();
            }
        }
                .compose(ApiRequestService.ioToMainTransformer());
    }

    /**
     * 搜索音乐包
     *
     * @param key 搜索关键字
     */
    public Observable<ResponseResult<List<SoundPacketBase>>> searchSoundPackets(final String key) {
        // 创建本地音乐包数据源
        Observable<ResponseResult<List<SoundPacketBase>>> localObservable = new Observable<ResponseResult<List<SoundPacketBase>>>() {
            @Override
            protected void subscribeActual(Observer<? super ResponseResult<List<SoundPacketBase>>> observer) {
                // Code 100 marks the database-only result, which concatArrayDelayError emits
                // before the search request starts.
                ResponseResult<List<SoundPacketBase>> result = new ResponseResult<>(100); // 初始化结果对象

                // 调用方法以填充本地音乐包和课程音乐包
                fillSoundPackets(key, result);

                observer.onNext(result); // 发送结果
                observer.onComplete(); // 完成Observable
            }
        }.compose(ApiRequestService.ioToMainTransformer()); // 转换为IO线程和主线程

        // 创建网络音乐包数据源
        Observable<ResponseResult<List<SoundPacketBase>>> networkObservable = obtainToken(false)
                .flatMap(new Function<String, ObservableSource<ResponseResult<List<ResponseMusic>>>>() {
                    @Override
                    public ObservableSource<ResponseResult<List<ResponseMusic>>> apply(String s) throws Exception {
                        // Searches the server for key with page 1; the response is saved and the
                        // result is then rebuilt from the database through fillSoundPackets, so it
                        // holds both normal and guided packs with the server's code and message.
                        return ApiClient.getInstance().getApiService().queryMusics(key, 1); // 发起网络请求
                    }
                })
                .map(new Function<ResponseResult<List<ResponseMusic>>, ResponseResult<List<SoundPacketBase>>>() {
                    @Override
                    public ResponseResult<List<SoundPacketBase>> apply(@NonNull ResponseResult<List<ResponseMusic>> listResponseResult) throws Exception {
                        // 将网络请求的结果存储到数据库
                        database.saveMusicList(listResponseResult.getData(), true);

                        ResponseResult<List<SoundPacketBase>> result = new ResponseResult<>(listResponseResult.getCode(), listResponseResult.getMsg());

                        // 调用方法以过滤本地音乐包和课程音乐包
                        fillSoundPackets(key, result);

                        return result; // 返回结果
                    }
                })
                .compose(applyRetryTransformer()); // 应用重试变换器

        // 合并本地和网络数据源，优先处理本地数据
        return Observable.concatArrayDelayError(localObservable, networkObservable);
    }

    /**
     * 下载头像
     * @param headImage 头像名
     * @param context 上下文
     */
    public void downloadHeadImage(String headImage, Context context, final ResultCallback callback){
        // A one-element array so the anonymous listener can change it; it makes the user update
        // below run only once even if progress reports 100 several times.
        final boolean[] showProgress = {true};
        // The local name depends on the user id and the remote name, and an existing file at that
        // path is deleted so the download writes it afresh.
        final String filename = User2.getHeadImgLocalName(getUserId(), headImage);
        final File file = new File(CacheDirs.getBaiduHeadDir(), filename);
        //先删除，重下
        if(file.exists()){
            file.delete();
        }
        // onComplete, onProgress and onError are the only points where this method reports back;
        // the callback is never called synchronously here.
        BaiduBosDownloader.getInstance().download(headImage, file, new BaiduBosService.DownloadListener() {
            @Override
            public void onComplete() {
                // Success is reported from onComplete, separately from the user update made in
                // onProgress.
                callback.onSuccess();
            }

            @Override
            public void onProgress(int progress) {
                // On the first report of 100 percent, after a 100 ms sleep on the thread
                // delivering progress, the previous avatar file is deleted when its path differs
                // from the new one, and the user is saved with the new path, which also replaces
                // the cached user.
                if(progress >=100 && showProgress[0]) {
                    showProgress[0] = false;
                    try {
                        Thread.sleep(100);
                        User2 currentUser = getUser();
                        //如果以前的头像是存本地文件的，那么覆盖时需要删除老的头像
                        if (!TextUtils.isEmpty(currentUser.getHead_portrait()) && !currentUser.getHead_portrait().equals(file.toString())) {
                            File head_portraitFile = new File(currentUser.getHead_portrait());
                            if (head_portraitFile.exists()) {
                                head_portraitFile.delete();
                            }
                        }
                        if (file != null && file.toString() != null) {
                            currentUser.setHead_portrait(file.toString());
                            saveUser(currentUser);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError() {
                callback.onFailure();
            }
        });
    }

    /**
     * 音乐包操作
     *
     * @param musicId 音乐包ID
     * @param type    操作类型
     */
    public Observable<ResponseResult<String>> postSoundPacketAction(final long musicId, final int type) {
        return obtainToken(true)
                .flatMap(new Function<String, Observable<ResponseResult<String>>>() {
                    @Override
                    public Observable<ResponseResult<String>> apply(String s) throws Exception {
                        // Sends the id and type to setCollect; the local database is not updated
                        // by this method.
                        return ApiClient.getInstance().getApiService().setCollect(musicId, type);
                    }
                })
                .compose(applyRetryTransformer());
    }

    public Observable<ResponseResult<String>> requestByKey(String questionary_id) {
        return obtainToken(true).flatMap(new Function<String, Observable<ResponseResult<String>>>() {
            @Override
            public Observable<ResponseResult<String>> apply(String s) throws Exception {
                // questionary_id goes to setEmail unchanged; both tokens are required.
                return ApiClient.getInstance().getApiService().setEmail(questionary_id);
            }
        }).compose(applyRetryTransformer());
    }

    public Observable<ResponseResult<ConversionIntegrl>> exchangeIntegral(final int type) {
        return obtainToken(true).flatMap(new Function<String, Observable<ResponseResult<ConversionIntegrl>>>() {
            @Override
            public Observable<ResponseResult<ConversionIntegrl>> apply(String s) throws Exception {
                // Sends type together with the fixed second argument "mi"; both tokens are
                // required.
                return ApiClient.getInstance().getApiService().updateIntegral(type, "mi");
            }
        }).compose(applyRetryTransformer());
    }

    public Observable<ResponseResult<String>> requestByLongId(long questionary_id) {
        return obtainToken(true).flatMap(new Function<String, Observable<ResponseResult<String>>>() {
            @Override
            public Observable<ResponseResult<String>> apply(String s) throws Exception {
                // Sends the id to unlockLight; local light unlocks are not changed here.
                return ApiClient.getInstance().getApiService().unlockLight(questionary_id);
            }
        }).compose(applyRetryTransformer());
    }

    public Observable<ResponseResult<String>> requestByLongIdAlt(long questionary_id) {
        return obtainToken(true).flatMap(new Function<String, Observable<ResponseResult<String>>>() {
            @Override
            public Observable<ResponseResult<String>> apply(String s) throws Exception {
                // Sends the id to setStatus; both tokens are required.
                return ApiClient.getInstance().getApiService().setStatus(questionary_id);
            }
        }).compose(applyRetryTransformer());
    }

    /**
     * 更改用户信息
     *
     * @param nick_name 更新后的昵称
     * @param gender    更新后的性别
     * @param region    更新后的地区
     * @param type      类型
     * @param e_image    更新后的头像
     */
    public Observable<ResponseResult<User2>> updateUserInfo(final String nick_name, final String gender, final String region, final int type, final String e_image) {
        return obtainToken(true).flatMap(new Function<String, Observable<ResponseResult<User2>>>() {
            @Override
            public Observable<ResponseResult<User2>> apply(String s) throws Exception {
                // Only returns the server response; neither the cached user nor the user file is
                // updated here, which is left to saveUser.
                return ApiClient.getInstance().getApiService().updateUserInfo(nick_name, gender, region, type, e_image);
            }
        }).compose(applyRetryTransformer());
    }

    /** 保存用户信息到文件
     * @param user 用户信息
     */
    public void saveUser(User2 user) {
        // Writes the file first and then replaces the cached user, so getUser and a later
        // reloadUser agree.
        FileUtils.writeObject(user, getUserFile().getAbsolutePath());
        this.user=user;
    }

    public Observable<ResponseResult<String>> requestByIds(int user_id, int questionary_id, int type) {
        return obtainToken(true).flatMap(new Function<String, Observable<ResponseResult<String>>>() {
            @Override
            public Observable<ResponseResult<String>> apply(String s) throws Exception {
                // The three values go to submitScore unchanged; both tokens are required.
                return ApiClient.getInstance().getApiService().submitScore(user_id, questionary_id, type);
            }
        }).compose(applyRetryTransformer());
    }

    /**
     * 加载头像
     * e_image 为网络地址时加载网络头像，否则显示本地保存的头像文件
     */
    public boolean loadHeadPortrait(User2 currentUser, Context context, ImageView ivHeadImg) {

        // The choice depends on currentUser's e_image: a value containing http is loaded through
        // Glide with the default head drawable as placeholder and error image and full disk
        // caching. An empty e_image returns false even when a local avatar file exists.
        final String newE_image = currentUser.getE_image();
        if(!TextUtils.isEmpty(newE_image)) {
            if(newE_image.contains("http")) {
                com.bumptech.glide.Glide.with(context)
                        .load(newE_image)
                        .placeholder(R.drawable.head_portrait)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .error(R.drawable.head_portrait)
                        .into(ivHeadImg);
                return true;
            }else if(!TextUtils.isEmpty(this.user.getHead_portrait()) && new File(this.user.getHead_portrait()).exists()) {
                // The local fallback reads the path from this.user, not from currentUser; the
                // view's previous bitmap is cleared before the file is decoded.
                ivHeadImg.setImageBitmap(null);
                ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(this.user.getHead_portrait()));
                return true;
            }
        }
        // false means the view was left unchanged.
        return false;
    }

    public Observable<ResponseResult<ServerInfo>> getServerInfo(int type){
        return obtainToken(true).
                flatMap(new Function<String, Observable<ResponseResult<ServerInfo>>>() {
                    @Override
                    public Observable<ResponseResult<ServerInfo>> apply(String s) throws Exception {
                        // type is passed to convertVip; both tokens are required.
                        return ApiClient.getInstance().getApiService().convertVip(type);
                    }
                })
                .compose(applyRetryTransformer());
    }

    public Observable<ResponseResult<String>> requestByType(int classes) {
        return obtainToken(true).flatMap(new Function<String, Observable<ResponseResult<String>>>() {
            @Override
            public Observable<ResponseResult<String>> apply(String s) throws Exception {
                // classes is passed to syncIntegral; both tokens are required.
                return ApiClient.getInstance().getApiService().syncIntegral(classes);
            }
        }).compose(applyRetryTransformer());
    }

    /**
     * 保存音乐包到数据库
     *
     * @param music 音乐包
     */
    public SoundPacketBean saveSoundPacket(SoundPacketBean music) {
       // A direct database insert returning what insertPacket gives back; there is no network or
       // scheduling, so it runs on the caller's thread.
       return SoundPacketDao.getInstance().insertPacket(music);
    }

    public Observable<ResponseResult<String>> requestByName(String nick_name) {
        return obtainToken(true).flatMap(new Function<String, Observable<ResponseResult<String>>>() {
            @Override
            public Observable<ResponseResult<String>> apply(String s) throws Exception {
                // nick_name is passed to syncMusic; both tokens are required.
                return ApiClient.getInstance().getApiService().syncMusic(nick_name);
            }
        }).compose(applyRetryTransformer());
    }

    /**
     * 删除用户文件并清空当前用户
     */
    public void deleteUserFile() {
        // getUserFile is resolved before the fields are cleared; afterwards it asks CacheDirs
        // again and getUser returns null.
        if (getUserFile().exists()) {
            getUserFile().delete();
        }
        this.userFile = null;
        this.user=null;
    }

    /**
     * 请求用户课程列表
     */
    public Observable<ResponseResult<List<UserCourse>>> getUserCourses( String music_id) {
        return obtainToken(true)
                .flatMap(new Function<String, Observable<ResponseResult<List<UserCourse>>>>() {
                    @Override
                    public Observable<ResponseResult<List<UserCourse>>> apply(String s) throws Exception {
                        // music_id is passed to updateUserCourse and the response is not stored
                        // locally.
                        return ApiClient.getInstance().getApiService().updateUserCourse(music_id);
                    }
                })
                // 应用重试转换器
                .compose(UserRepository.applyRetryTransformer());
    }

    /**
     *  删除账号
     * @return
     */
    public Observable<ResponseResult<String>> destroyAccount() {
        return obtainToken(true)
                .flatMap(new Function<String, Observable<ResponseResult<String>>>() {
                    @Override
                    public Observable<ResponseResult<String>> apply(String s) throws Exception {
                        // Account deletion on the server only; local state is not cleared by this
                        // method.
                        return ApiClient.getInstance().getApiService().destroy();
                    }
                })
                // 应用重试转换器
                .compose(UserRepository.applyRetryTransformer());
    }

    /**
     * 保存音乐包到数据库
     * @param music 音乐包
     */
    public SoundPacketLeadBean saveLeadPacket(SoundPacketLeadBean music) {
        // Direct database save on the caller's thread.
        return SoundPacketDao.getInstance().saveLeadPacket(music);
    }

    /**
     * 保存音乐包到数据库
     * @param music 音乐包
     */
    public void insertSoundPacketBase(SoundPacketBase music) {
        // Only community packs come here; their row is stored again by uuid.
        if (music instanceof SoundPacketLeadBean) {
            // Any other SoundPacketBase subtype is ignored.
            SoundPacketDao.getInstance().saveLeadPacket((SoundPacketLeadBean) music);
        }
    }

    /**
     * 更新音乐包基础信息
     * @param music 音乐包
     */
    public void updateSoundPacket(SoundPacketBean music) {
        // Direct database update on the caller's thread.
        SoundPacketDao.getInstance().updatePacket(music);
    }



    /**
     * 删除音乐包
     *
     * @param music 音乐包
     */
    public void deleteSoundPacket(SoundPacketBase music) {
        // Deletes by the local row id from getId, not by remote_id or uuid.
        SoundPacketDao.getInstance().deletePacketById(music.getId());
    }

    /**
     *  从文件重新加载用户信息
     */
    public void reloadUser() {
        // Replaces the cached user with the file's content, or with null when readObject returns
        // null.
        this.user = (User2) FileUtils.readObject(getUserFile().getAbsolutePath());
    }

    /**
     * 加载收藏音乐包列表
     *
     * @param pageNo        页码
     * @param pageSize      每页显示数量
     * @param isFirst       是否加载下一页
     * @param isCheckRemote 是否检查网络数据
     */
    public Observable<PageResponseResult<List<SoundPacketBean>>> loadCollectPackets(final int pageNo, final int pageSize, final boolean isFirst, boolean isCheckRemote) {
        // A local handle on the same preference file as the static prefs field, captured by the
        // anonymous classes below.
        SharedPreferences prefs = MyApp.getContext().getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, Context.MODE_PRIVATE);
        // 从数据库加载收藏的音乐包列表，并将结果以分页形式返回
        Observable<PageResponseResult<List<SoundPacketBean>>> observable = new Observable<PageResponseResult<List<SoundPacketBean>>>() {
            @Override
            protected void subscribeActual(Observer<? super PageResponseResult<List<SoundPacketBean>>> observer) {
                // Only collected packs, cut off by j.c of the collect last-page time and the
                // global last-page time, emitted once with code 100.
                PageResponseResult<List<SoundPacketBean>> result = new PageResponseResult<>(100);
                //当前请求内容在上次请求中的最后一条数据的时间就是当前页的最后一条时间优先，否则全量 最后一条 时间
                String updateTime = j.c(prefs.getString("KEY_LAST_PAGE_UPDATE_TIME_COLLECT", null), prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME", null));

                // 获取数据
                List<SoundPacketBean> packets = SoundPacketDao.getInstance().queryCollectedPackets(pageNo, pageSize, updateTime);

                //轮询读取本地数据库缓存是否带导学
                for(SoundPacketBean soundPacketBean : packets){
                    soundPacketBean.setLastCoure(SoundPacketDao.getInstance().queryUnlockedCourse(soundPacketBean.getRemote_id()));
                }

                result.setData(packets);
                observer.onNext(result);
                observer.onComplete();
            }
        }
                .compose(ApiRequestService.ioToMainTransformer());
        if(!isCheckRemote){
            return observable;
        }
        String updateTime = prefs.getString("KEY_LAST_PAGE_UPDATE_TIME_COLLECT", null);
        if(j.b(prefs.getString("KEY_LAST_PAGE_UPDATE_TIME_COLLECT", null), prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME", null))){
            updateTime = prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME", null);
        }
        int localTotalSize = 0;
        boolean isEndPage = false;
        int startsWithPoniter = 0;
        //本地数据已满或者已经到了最后一页时，不请求网络数据
        if(isFirst){
            // Same skip rule as loadSoundPackets, using the collect total, which defaults to -1,
            // and the collect end flag.
            localTotalSize = prefs.getInt(PrefKeys.KEY_LOCAL_TOTAL_SIZE_COLLECT, -1);
            isEndPage = prefs.getBoolean("KEY_LOAD_SOUND_IS_END_PAGE_COLLECT", false);
            if(pageNo * pageSize <= localTotalSize || isEndPage){
                return observable;
            }
            startsWithPoniter = 0;
        }else{
            // A refresh of the collect list reaches the network at most once per calendar day.
            if(!needsRefresh(PrefKeys.KEY_LAST_REFRESH_TIME_COLLECT)){
                return observable;
            }
            updateTime = prefs.getString("KEY_FIRST_PAGE_UPDATE_TIME_COLLECT", null);
            startsWithPoniter = 1;
        }
        String requestUpdateTime = updateTime;
        int requestStartsWith = startsWithPoniter;
        // 20 items for load-next and 40 for refresh; the short-page check below uses the same
        // value.
        int pageSizeLend = isFirst ? 20 : 40; //请求服务器的一页大小
        //网络数据获取
        Observable<PageResponseResult<List<SoundPacketBean>>> netObservable = obtainToken(false)
                .flatMap(new Function<String, ObservableSource<ResponseResult<List<ResponseMusic>>>>() {
                    @Override
                    public ObservableSource<ResponseResult<List<ResponseMusic>>> apply(String s) throws Exception {
                        // getCollectMusics takes no category, only the page size, the cut-off and
                        // the position argument.
                        Logger.debug("loadSoundPackets   拉取的数据上一次最后一条时间时间:"+requestUpdateTime+" ," + requestStartsWith);
                        //获取服务器网上声音包数据
                        return ApiClient.getInstance().getApiService().getCollectMusics(pageSizeLend, requestUpdateTime, requestStartsWith);
                    }
                })
                .map(new Function<ResponseResult<List<ResponseMusic>>, PageResponseResult<List<SoundPacketBean>>>() {
                    @Override
                    public PageResponseResult<List<SoundPacketBean>> apply(ResponseResult<List<ResponseMusic>> responseResult) throws Exception {
                        Logger.debug("loadSoundPackets  获取了网络数据 response msg:"+responseResult.getMsg());
                        int requestPageSize = pageNo;
                        PageResponseResult<List<SoundPacketBean>> resultList = new PageResponseResult<>(0);
                        List<ResponseMusic> responseMusicList = responseResult.getData();
                        // Seeded from storage for refresh, where it is never set; the response is
                        // saved before the code check.
                        boolean isEndPage = prefs.getBoolean("KEY_LOAD_SOUND_IS_END_PAGE_COLLECT", false);
                        //保存到数据库
                        database.saveMusicList(responseMusicList,true);
                        if (responseResult.getCode() == 0) {
                            //更新上一次刷新访问时间(非加载下一页)
                            if(!isFirst) {
                                prefs.edit().putLong(PrefKeys.KEY_LAST_REFRESH_TIME_COLLECT, System.currentTimeMillis()).apply();
                            }
                            if (responseMusicList != null && responseMusicList.size() > 0) {
                                //存储最后一页的更新时间
                                String lastOfPageUpdateTime = prefs.getString("KEY_LAST_PAGE_UPDATE_TIME_COLLECT", null);
                                if(lastOfPageUpdateTime == null){
                                    lastOfPageUpdateTime = responseMusicList.get(0).getUpdated_at();
                                }
                                String headInfoUpdateTime = prefs.getString("KEY_FIRST_PAGE_UPDATE_TIME_COLLECT", null);
                                if(headInfoUpdateTime == null){
                                    headInfoUpdateTime = responseMusicList.get(0).getUpdated_at();
                                }
                                //校正最后一页的更新时间 (保证都是网络端返回的 字段)
                                for(int i = 0; i < responseMusicList.size(); i++) {
                                    ResponseMusic responseMusic = responseMusicList.get(i);
                                    Date date = h.a(responseMusic.getUpdated_at());
                                    long unixTimestamp = date.getTime();
                                    long headTimestamp = h.a(headInfoUpdateTime).getTime();
                                    if (unixTimestamp > headTimestamp) {
                                        headInfoUpdateTime = responseMusic.getUpdated_at();
                                    }
                                    long lastTimestamp = h.a(lastOfPageUpdateTime).getTime();
                                    if (unixTimestamp < lastTimestamp) {
                                        lastOfPageUpdateTime = responseMusic.getUpdated_at();
                                    }
                                    Logger.debug("loadSoundPackets " + responseMusic.getPacket_name() + "  Updated_at:"+responseMusic.getUpdated_at());
                                }
                                prefs.edit().putString("KEY_LAST_PAGE_UPDATE_TIME_COLLECT", lastOfPageUpdateTime).apply();
                                prefs.edit().putString("KEY_FIRST_PAGE_UPDATE_TIME_COLLECT", headInfoUpdateTime).apply();
                                // The collect total is recounted from collected rows since j.c of
                                // the new oldest time and the global last-page time.
                                int netTotalSize = database.countCollectedSince(1, "0", j.c(lastOfPageUpdateTime, prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME", null)));
                                prefs.edit().putInt(PrefKeys.KEY_LOCAL_TOTAL_SIZE_COLLECT, netTotalSize).apply();

                                Logger.debug("loadSoundPackets   刷新更新时间:"+prefs.getString("KEY_FIRST_PAGE_UPDATE_TIME_COLLECT", null) +" ,下一页更新时间："+ prefs.getString("KEY_LAST_PAGE_UPDATE_TIME_COLLECT", null));
                                if(isFirst && TextUtils.isEmpty(requestUpdateTime)){
                                    requestPageSize = 1;
                                }
                                //如果查询的数据未满一页
                                if(responseMusicList.size() < pageSizeLend && isFirst) {
                                    prefs.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE_COLLECT", true).apply();
                                    isEndPage = true;
                                }
                            }else{
                                if(isFirst) {
                                    prefs.edit().putBoolean("KEY_LOAD_SOUND_IS_END_PAGE_COLLECT", true).apply();
                                    isEndPage = true;
                                }
                            }
                        }else{
                            throw new Exception("数据请求失败！");
                        }
                        String updateTime = j.c(prefs.getString("KEY_LAST_PAGE_UPDATE_TIME_COLLECT", null), prefs.getString("KEY_LAST_OF_PAGE_UPDATE_TIME", null));
                        // Returns the first requestPageSize*pageSize collected rows from page 1,
                        // each with its last unlocked course.
                        List<SoundPacketBean> pointFeeList = database.queryCollectedPackets(1, requestPageSize*pageSize, updateTime);
                        //轮询读取本地数据库缓存是否带导学
                        for(SoundPacketBean soundPacketBean : pointFeeList){
                            soundPacketBean.setLastCoure(database.queryUnlockedCourse(soundPacketBean.getRemote_id()));
                        }
                        int netTotalSize = database.countCollectedSince(1, "0", updateTime);
                        resultList.setLocalTotalSize(netTotalSize);
                        resultList.setEndPage(isEndPage);

                        Logger.debug("loadSoundPackets  请求服务器后，显示本地数据 size:"+pointFeeList.size() + ",totalSize:"+netTotalSize);
                        resultList.setData(pointFeeList);
                        return resultList;
                    }
                }).compose(applyRetryTransformer());
        // Load-next returns the network result alone; a refresh concatenates the cached page and
        // then the network result.
        if(isFirst){
            return netObservable;
        }
        // 合并两个数据源
        return Observable.concatArrayDelayError(observable, netObservable);
    }

    /**
     * 获取换算积分
     *
     * @return
     */
    public Observable<ResponseResult<ConversionIntegrl>> getConversionIntegral(String type_name) {
        return obtainToken(false)
                .flatMap(new Function<String, Observable<ResponseResult<ConversionIntegrl>>>() {
                    @Override
                    public Observable<ResponseResult<ConversionIntegrl>> apply(String s) throws Exception {
                        // Needs only the app token, unlike exchangeIntegral, which also requires
                        // the user token.
                        return ApiClient.getInstance().getApiService().getIntegral(type_name);
                    }
                })
                .compose(applyRetryTransformer());
    }

    /**
     * 加载导学音乐包课程列表，同时加载本地数据库中的课程列表
     *
     * @param music_id  课程列表所属音乐包ID
     */
    public Observable<ResponseResult<List<CourseBean>>> getCourses(final long music_id) {
        // Always includes the local course list alongside the network one.
        return loadCourses(music_id,true);
    }

    /**
     * 加载导学音乐包课程列表，并可选择同时加载本地数据库中的课程列表
     *
     * @param music_id  课程列表所属音乐包ID
     * @param loadFromDb 是否加载本地数据库中的课程列表
     */
    public Observable<ResponseResult<List<CourseBean>>> loadCourses(final long music_id, boolean loadFromDb) {
        // 从网络获取课程列表并保存到数据库
        Observable<ResponseResult<List<CourseBean>>> networkObservable = obtainToken(false)
                .flatMap(new Function<String, ObservableSource<ResponseResult<List<CourseBean>>>>() {
                    @Override
                    public ObservableSource<ResponseResult<List<CourseBean>>> apply(String s) throws Exception {
                        // The local id is sent as a string.
                        return ApiClient.getInstance().getApiService().getCoursesByMusic(String.valueOf(music_id));
                    }
                })
                .map(new Function<ResponseResult<List<CourseBean>>, ResponseResult<List<CourseBean>>>() {
                    @Override
                    public ResponseResult<List<CourseBean>> apply(ResponseResult<List<CourseBean>> responseResult) throws Exception {
                        ResponseResult<List<CourseBean>> result = new ResponseResult<>(responseResult.getCode(), responseResult.getMsg());
                        List<CourseBean> courseList = responseResult.getData();
                        // 保存课程列表到数据库
                        database.saveCourses(courseList);


                        // The pack is looked up by the local id music_id, and its last unlocked
                        // course by remote_id.
                        SoundPacketBean pointFee = database.queryPacketById(music_id);
                        CourseBean course =  SoundPacketDao.getInstance().queryUnlockedCourse(pointFee.getRemote_id());
                        // Only for packs with music_model 1 and no unlocked course: the loop looks
                        // for the course after the last passed one. A course counts as passed when
                        // its user record has is_lock 1 or best_score at least unlock_score;
                        // courses without a record are skipped and the first failing one stops the
                        // walk. Example: scores 90 then 50 against unlock 80 make the second
                        // course the target, while passing the last course leaves no target.
                        if(pointFee.getMusic_model() == 1 && course == null){
                            if(courseList.size() > 0) {
                                CourseBase courseBase = null;
                                for(int i = 0; i < courseList.size(); i++){
                                    CourseBean courseBean = courseList.get(i);
                                    if(courseBean.getUserCourse() != null) {
                                        if (courseBean.getUserCourse().getIs_lock() == 1 || (courseBean.getUserCourse().getBest_score() >= courseBean.getUnlock_score())) {
                                            if(i == courseList.size() - 1){
                                                courseBase = null;
                                            }else {
                                                courseBase = courseList.get(i + 1);
                                            }
                                        }else{
                                            break;
                                        }
                                    }
                                }
                                if(courseBase != null){
                                    // Creates a user course record for the target course with the
                                    // current user id and hands it to queryOrInsertUserCourse.
                                    UserCourse userCourse = new UserCourse(courseBase.getId(), 0, 0, 1, getUserId());
                                    SoundPacketDao.getInstance().queryOrInsertUserCourse(userCourse,getInstance().getUserId());
                                }
                            }
                        }

                        // 重新加载课程列表并返回
                        ResponseResult<List<CourseBean>> listResponseResult = new ResponseResult<>(responseResult.getCode(), responseResult.getMsg());
                        // The returned list is read back from the database after the save and any
                        // new record, and keeps the server's code and message.
                        listResponseResult.setData(database.queryCourses(music_id));
                        return listResponseResult;
                    }
                })
                .compose(applyRetryTransformer());

        if (loadFromDb) {
            // With loadFromDb both streams run at once through mergeDelayError; the local list
            // carries code 100 and a network error is held back until the local list has been
            // delivered.
            return Observable.mergeDelayError(new Observable<ResponseResult<List<CourseBean>>>() {
                @Override
                protected void subscribeActual(Observer<? super ResponseResult<List<CourseBean>>> observer) {
                    ResponseResult<List<CourseBean>> result = new ResponseResult<>(100);

                    // 填充本地音乐包课程列表
                    result.setData(database.queryCourses(music_id));

                    observer.onNext(result); // 发送结果
                    observer.onComplete(); // 完成Observable
                }
            }
                    .compose(ApiRequestService.ioToMainTransformer()), networkObservable);
        }
        return networkObservable;
    }

    /**
     * 加载带导学音乐包课程列表
     *
     * @param music_id  课程列表所属音乐包ID
     */
    public Observable<ResponseResult<List<CourseLeadBean>>> loadLeadCourses(final String music_id) {
        // 从网络获取课程列表并保存到数据库
        Observable<ResponseResult<List<CourseLeadBean>>> networkObservable = obtainToken(false)
                .flatMap(new Function<String, ObservableSource<ResponseResult<List<CourseLeadBean>>>>() {
                    @Override
                    public ObservableSource<ResponseResult<List<CourseLeadBean>>> apply(String s) throws Exception {
                        // music_id here is the guided pack's uuid, used for both the request and
                        // the database lookups.
                        return ApiClient.getInstance().getApiService().getCommunityCourses(String.valueOf(music_id));
                    }
                })
                .map(new Function<ResponseResult<List<CourseLeadBean>>, ResponseResult<List<CourseLeadBean>>>() {
                    @Override
                    public ResponseResult<List<CourseLeadBean>> apply(ResponseResult<List<CourseLeadBean>> responseResult) throws Exception {
                        ResponseResult<List<CourseLeadBean>> result = new ResponseResult<>(responseResult.getCode(), responseResult.getMsg());
                        List<CourseLeadBean> courseList = responseResult.getData();
                        // 保存课程列表到数据库
                        database.saveLeadCourses(courseList);


                        SoundPacketLeadBean pointFee = database.queryLeadPacketByUuid(music_id);
                        CourseLeadBean course =  SoundPacketDao.getInstance().queryUnlockedLeadCourse(pointFee.getUuid());
                        // Same next-course rule as loadCourses, applied to each course's user lead
                        // record.
                        if(pointFee.getMusic_model() == 1 && course == null){
                            if(courseList.size() > 0) {
                                CourseBase courseBase = null;
                                for(int i = 0; i < courseList.size(); i++){
                                    CourseLeadBean courseBean = courseList.get(i);
                                    if(courseBean.getUserLeadCourse() != null) {
                                        if (courseBean.getUserLeadCourse().getIs_lock() == 1 || (courseBean.getUserLeadCourse().getBest_score() >= courseBean.getUnlock_score())) {
                                            if(i == courseList.size() - 1){
                                                courseBase = null;
                                            }else {
                                                courseBase = courseList.get(i + 1);
                                            }
                                        }else{
                                            break;
                                        }
                                    }
                                }
                                if(courseBase != null){
                                    // The new record is built with -1 where loadCourses passes the
                                    // user id, and is stored through queryOrInsertLeadUserCourse.
                                    UserCourse userCourse = new UserCourse(courseBase.getId(), 0, 0, 1, -1);
                                    SoundPacketDao.getInstance().queryOrInsertLeadUserCourse(userCourse);
                                }
                            }
                        }

                        // 重新加载课程列表并返回
                        ResponseResult<List<CourseLeadBean>> listResponseResult = new ResponseResult<>(responseResult.getCode(), responseResult.getMsg());
                        listResponseResult.setData(database.queryLeadCourses(music_id));
                        return listResponseResult;
                    }
                })
                .compose(applyRetryTransformer());

        // Always merged with the local lead course list, with no option to leave it out.
        return Observable.mergeDelayError(new Observable<ResponseResult<List<CourseLeadBean>>>() {
            @Override
            protected void subscribeActual(Observer<? super ResponseResult<List<CourseLeadBean>>> observer) {
                ResponseResult<List<CourseLeadBean>> result = new ResponseResult<>(100);

                // 填充本地音乐包课程列表
                result.setData(database.queryLeadCourses(music_id));

                observer.onNext(result); // 发送结果
                observer.onComplete(); // 完成Observable
            }
        }
                .compose(ApiRequestService.ioToMainTransformer()), networkObservable);
    }

    /*获取自定义灯光 */
    public Observable<ResponseResult<List<LightKitBean>>> getLightKits(final int page, final int size, final int lastPage) {
        // 查询本地自定义灯光数据
        Observable<ResponseResult<List<LightKitBean>>> localObservable = new Observable < ResponseResult < List <LightKitBean>>>() {
            @Override
            protected void subscribeActual(Observer<? super ResponseResult<List<LightKitBean>>> observer) {
                ResponseResult<List<LightKitBean>> result = new ResponseResult<>(100);
                // Page page of size lights from the database, emitted once with code 100.
                List<LightKitBean> lightBeans = SoundPacketDao.getInstance().queryLights(page, size);
                result.setData(lightBeans);
                observer.onNext(result);
                observer.onComplete();
            }
        }
                .compose(ApiRequestService.ioToMainTransformer());


        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        final Date now = new Date(System.currentTimeMillis());
        final Date last = new Date(prefs.getLong("KEY_LAST_GET_REMOTE_LIGHT_DATA_TIME", 0));

        // The same calendar-day test as needsRefresh, but on its own key: once the stamp below is
        // set for today, only local lights are returned.
        if (dateFormat.format(now).equals(dateFormat.format(last))) {
            Logger.debug("getLights 不获取网络数据");
            return localObservable;
        } else {
            Logger.debug("getLights 获取网络数据");
            // 网络数据获取并处理
            Observable<ResponseResult<List<LightKitBean>>> networkObservable = obtainToken(false)
                    .flatMap(new Function<String, ObservableSource<ResponseResult<LightsBean>>>() {
                        @Override
                        public ObservableSource<ResponseResult<LightsBean>> apply(String s) throws Exception {
                            return ApiClient.getInstance().getApiService().getLights(page, size);
                        }
                    })
                    .map(new Function<ResponseResult<LightsBean>, ResponseResult<List<LightKitBean>>>() {
                        @Override
                        public ResponseResult<List<LightKitBean>> apply(@NonNull ResponseResult<LightsBean> lightsBeanResponseResult) throws Exception {
                            LightsBean lightsBean = lightsBeanResponseResult.getData();
                            List<LightKitBean> lightBeans = lightsBean.getLights();
                            int count = SoundPacketDao.getInstance().saveLights(lightBeans);
                            LogUtils.error("mylog", "count:" + count);
                            ResponseResult<List<LightKitBean>> result = new ResponseResult<>(0);
                            // Returns the first page*size stored lights, every page up to this
                            // one; for example page 3 with size 10 reads 30 rows.
                            result.setData(SoundPacketDao.getInstance().queryLights(1, page * size));
                            // The day stamp is set only once the stored count reaches the server's
                            // total, so a partial download keeps later calls going to the network.
                            if (SoundPacketDao.getInstance().countLights() >= lightsBeanResponseResult.getData().getTotal().getCount()) {
                                prefs.edit().putLong("KEY_LAST_GET_REMOTE_LIGHT_DATA_TIME", System.currentTimeMillis()).apply();
                            }
                            return result;
                        }
                    })
                    .compose(applyRetryTransformer());
            // For the page equal to lastPage only the network result is returned; other pages get
            // the cached page first and the network result after it.
            if (page == lastPage) {
                return networkObservable;
            }
            // 合并两个数据源
            return Observable.concatArrayDelayError(localObservable, networkObservable);
        }
    }

    /**
     * 请求音乐包数据
     *
     * @param music_id 音乐包ID
     */
    public Observable<ResponseResult<SoundPacketBean>> getMusic( long music_id) {
        return obtainToken(false)
                .flatMap(new Function<String, ObservableSource<ResponseResult<ResponseMusic>>>() {
                    @Override
                    public ObservableSource<ResponseResult<ResponseMusic>> apply(String s) throws Exception {
                        //获取服务器网上声音包数据
                        return ApiClient.getInstance().getApiService().getMusic(music_id);
                    }
                })
                .map(new Function<ResponseResult<ResponseMusic>, ResponseResult<SoundPacketBean>>() {
                    @Override
                    public ResponseResult<SoundPacketBean> apply(ResponseResult<ResponseMusic> responseResult) throws Exception {
                        ResponseResult<SoundPacketBean> result = new ResponseResult<>(responseResult.getCode(), responseResult.getMsg());
                        ResponseMusic responseMusic = responseResult.getData();
                        //保存到数据库
                        database.saveMusic(responseMusic, true);

                        // The server result is replaced by a code-100 one holding the pack read
                        // back by the local id music_id, with its last unlocked course attached.
                        result = new ResponseResult<>(100);
                        SoundPacketBean pointFee = database.queryPacketById(music_id);
                        pointFee.setLastCoure(database.queryUnlockedCourse(pointFee.getRemote_id()));
                        result.setData(pointFee);

                        return result;
                    }
                })
                .compose(applyRetryTransformer());
    }

    /**
     * 选择广告
     * @param ad_id 广告id
     * @return
     */
    public Observable<ResponseResult<Advertisement>> getAdvertisement(String ad_id) {
        return obtainToken(false)
                .flatMap(new Function<String, Observable<ResponseResult<Advertisement>>>() {

                    @Override
                    public Observable<ResponseResult<Advertisement>> apply(String s) throws Exception {
                        // ad_id is passed to getConversionList; only the app token is required.
                        return ApiClient.getInstance().getApiService().getConversionList(ad_id);

                    }
                })
                .compose(applyRetryTransformer());
    }


    /** 获取保存到文件中的用户信息
     * @return
     */
    public User2 getUser() {
        // No disk read; the constructor, saveUser, reloadUser and deleteUserFile set this value.
        return this.user;
    }

    /** 获取用户信息
     * @return
     */
    public Observable<ResponseResult<User2>> fetchUserInfo() {
        return obtainToken(true)
                .flatMap(new Function<String, Observable<ResponseResult<User2>>>() {
                    @Override
                    public Observable<ResponseResult<User2>> apply(String s) throws Exception {
                        // The user returned by the server is not saved here.
                        return ApiClient.getInstance().getApiService().getUserInfo();
                    }
                })
                .compose(applyRetryTransformer());
    }

    /** 获取用户文件
     * @return
     */
    public File getUserFile() {
        // Resolved once and cached until deleteUserFile clears it.
        if (this.userFile == null) {
            this.userFile = CacheDirs.getUserInfoFile();
        }
        return this.userFile;
    }

    /**
     * 获取登录用户id
     * @return
     */
    public int getUserId() {
        // Returns -1 when no user is cached.
        if(getUser()==null){
            return -1;
        }else {
            return user.getId();
        }
    }

    public Observable<ResponseResult<String>> requestByToken() {
        return obtainToken(true).flatMap(new Function<String, Observable<ResponseResult<String>>>() {
            @Override
            public Observable<ResponseResult<String>> apply(String s) throws Exception {
                // Calls shareApp with both tokens required and passes the response through.
                return ApiClient.getInstance().getApiService().shareApp();
            }
        }).compose(applyRetryTransformer());
    }


    /**
     * Used by downloadHeadImage: onSuccess when the download completes, onFailure when it reports
     * an error.
     */
    public interface ResultCallback {
        void onFailure();
        void onSuccess();
    }

}
