/*
 * Builds one shared Retrofit client for the app's backend and declares the endpoints it calls. A
 * single OkHttpClient carries a 30-second read timeout and an interceptor that adds the token,
 * language and Accept headers to every request. Retrofit tries the scalars converter first and
 * then a Gson-backed factory. The response side of that factory reads the JSON "code" field before
 * deserializing, and turns the token-failure codes into exceptions. Callers go through
 * getInstance().getApiService(), and each endpoint returns an RxJava Observable, except one that
 * returns a synchronous Call.
 */
package com.lordavia.electrodrumpad.service;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.entity.Advertisement;
import com.lordavia.electrodrumpad.entity.AliPayOrderInfo;
import com.lordavia.electrodrumpad.entity.Artist;
import com.lordavia.electrodrumpad.entity.ConversionIntegrl;
import com.lordavia.electrodrumpad.entity.CourseBean;
import com.lordavia.electrodrumpad.entity.CourseLeadBean;
import com.lordavia.electrodrumpad.entity.IntegralList;
import com.lordavia.electrodrumpad.entity.LightsBean;
import com.lordavia.electrodrumpad.entity.PayOrderResult;
import com.lordavia.electrodrumpad.entity.QuestionBean;
import com.lordavia.electrodrumpad.entity.RepairDetail;
import com.lordavia.electrodrumpad.entity.RepairHistoryBean;
import com.lordavia.electrodrumpad.entity.ServerInfo;
import com.lordavia.electrodrumpad.entity.User2;
import com.lordavia.electrodrumpad.entity.UserAndVipTime;
import com.lordavia.electrodrumpad.entity.UserCourse;
import com.lordavia.electrodrumpad.entity.WeChatPayOrderInfo;
import com.lordavia.electrodrumpad.entity.http.BaiduToken;
import com.lordavia.electrodrumpad.entity.http.NewRepairResult;
import com.lordavia.electrodrumpad.entity.http.ResponseBanner;
import com.lordavia.electrodrumpad.entity.http.ResponseMusic;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.entity.http.VipProducts;

import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Lazy singleton: one instance owns the HTTP client, the Gson used by the converters and the
 * Retrofit-generated ApiService, all built on the first getInstance() call.
 */
public class ApiClient {
    /**
     * Assigned once in the constructor and never replaced, so every caller shares the same
     * generated proxy.
     */
    private ApiService apiService;
    /**
     * Set only inside the synchronized getInstance(), so two threads racing on the first call
     * still end up with one instance.
     */
    private static ApiClient instance;
    /**
     * Assigned inside createService rather than at declaration. The anonymous converter factory
     * reads this field each time Retrofit asks it for a converter, so a later createService call
     * would swap the Gson used by converters already handed out.
     */
    private Gson gson;
    /**
     * Field initializers run before the constructor body, so this client already exists when the
     * constructor calls createService and passes it to Retrofit.
     */
    private OkHttpClient httpClient = new OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new HeaderInterceptor())
            .build();

    private ApiClient() {
        apiService = (ApiService) createService(System.getProperty("electrodrumpad.backend", "https://musicpad.lordavia.com"), ApiService.class);
    }

    /**
     * Takes a raw Class and returns Object, so the caller must cast the result to the matching
     * interface type.
     */
    private Object createService(String api, Class service) {
        gson = new Gson();

        // Neither override ever returns null. This factory therefore claims every type that the
        // scalars factory registered before it declined, which covers the ResponseResult wrapper
        // returned by every endpoint below.
        Converter.Factory factory = new Converter.Factory() {
            @Override
            public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
                // Gson resolves and caches a TypeAdapter for the full generic type. For example,
                // ResponseResult<List<ResponseMusic>> gets an adapter that fills the nested list.
                TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
                return new JsonRequestBodyConverter(gson, adapter);
            }

            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
                return new JsonResponseBodyConverter(gson, adapter);
            }
        };
        // Registration order decides precedence. Strings, primitives and boxed types go to
        // ScalarsConverterFactory, and all other types reach the Gson-based factory.
        return new Retrofit.Builder()
                .baseUrl(api)
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(factory)
                .build()
                .create(service);
    }


    /**
     * Builds a fresh map on every call, so a token refreshed by its loader is sent on the very
     * next request without rebuilding the client.
     */
    public static Map<String, String> getHeaders() {

        Map<String, String> headers = new HashMap<>();


        // The app token is read from the loader's cache, and the user token comes from its own
        // loader. Both are looked up again for each request.
        String appToken = com.lordavia.electrodrumpad.service.AppTokenLoader.getInstance().getCachedToken();
        String UserToken = com.lordavia.electrodrumpad.service.TokenLoader.getInstance().getToken();


        // TextUtils.isEmpty is true for both null and "", so a missing token leaves its header out
        // instead of sending an empty value.
        if (!TextUtils.isEmpty(appToken)) {
            headers.put("Authorization", appToken);
        }
        if (!TextUtils.isEmpty(UserToken)) {
            headers.put("User-token", UserToken);
        }
        // Token values are masked so they never reach the log
        Logger.debug("getHeader UserToken值=" + (TextUtils.isEmpty(UserToken) ? "" : "***")
                + ",appToken:" + (TextUtils.isEmpty(appToken) ? "" : "***"));

        // The locale comes from the application context's current configuration, so a runtime
        // language change shows up on the next request.
        Locale local = MyApp.getContext().getResources().getConfiguration().locale;
        // Joins language and country with a hyphen. For example, en and US give "en-US". A locale
        // with no country, such as plain zh, gives "zh-" because getCountry() returns an empty
        // string.
        String language = local.getLanguage() + "-" + local.getCountry();
        headers.put("language", language);
        headers.put("Accept","application/json");

        return headers;
    }


    /**
     * Runs on every request sent through httpClient. It copies the getHeaders() map onto the
     * outgoing request before passing it down the chain.
     */
    public final static class HeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder();
            // Called per request, not cached, so each call sees the current tokens and locale.
            Map<String, String> headers = getHeaders();
            String value;
            for (String key : headers.keySet()) {
                value = headers.get(key);
                if (value != null) {
                    // addHeader appends rather than replaces. A request that already carries one
                    // of these names would send both values. The endpoints' own @Headers set
                    // Accept-Encoding, which is a different name from Accept.
                    requestBuilder.addHeader(key, value);
                }
            }
            // Only header names are logged, values may hold tokens
            Logger.debug("req head:" + headers.keySet());

            try {
                // If the network call throws, the IOException is logged and then rethrown
                // unchanged. A Retrofit Observable still receives it through onError.
                return chain.proceed(requestBuilder.build());
            } catch (IOException e) {
                Log.e("HttpService", "intercept error.", e);
                throw e;
            }
        }

    }

    /**
     * The first call creates the client and reads the base-URL property. Every later call returns
     * that same object.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }

        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }

    /**
     * Exposes the shared client, so requests built on it directly also pass through
     * HeaderInterceptor and the 30-second read timeout.
     */
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public interface ApiService {

        /**
         * Sends phone and password as form fields. The result type is the same wrapper that the
         * Huawei, Alipay, email and third-party logins also return.
         */
        @FormUrlEncoded
        @POST("/api/v3/user/login")
        Observable<ResponseResult<UserAndVipTime>> login(
                @Field("phone") String phone,
                @Field("password") String password
        );
        /**
         * 提交课程评分
         * @param course_id
         * @param score
         * @param is_lock
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v3/user/submit_score")
        Observable<ResponseResult<String>> submitScore(
                @Field("course_id") int course_id,
                @Field("score") int score,
                @Field("is_lock") int is_lock
        );


        /**
         * The two int fields are sent as plain numbers. The method passes along whatever values
         * the caller chooses, with no mapping.
         */
        @FormUrlEncoded
        @POST("/api/v5/e_users/login_by_huawei")
        Observable<ResponseResult<UserAndVipTime>> loginByHuawei(
                @Field("authorization_code") String oauthCode,
                @Field("is_international") int international,
                @Field("is_refresh") int refresh
        );

        /**
         * Declares no parameters. The only caller-specific data in the request is the header set
         * added by HeaderInterceptor.
         */
        @POST("/api/v2/user/get_user_info")
        Observable<ResponseResult<User2>> getUserInfo();

        @FormUrlEncoded
        @POST("/api/v3/user/other_login")
        Observable<ResponseResult<UserAndVipTime>> otherLogin(
                @Field("user_img") String user_img,
                @Field("user_name") String user_name,
                @Field("user_sex") String user_sex,
                @Field("other_account") String other_account,
                @Field("login_way") Integer login_way
        );

        /**
         * 支付宝登录
         *
         * @param authCode 授权码
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v3/user/zfb_login")
        Observable<ResponseResult<UserAndVipTime>> loginByAlipay(@Field("auth_code") String authCode);


        /**
         * Unlike most endpoints here, conversion_type goes over the wire as a string.
         */
        @FormUrlEncoded
        @POST("/api/v2/integral/get_conversion_list")
        Observable<ResponseResult<Advertisement>> getConversionList(@Field("conversion_type") String conversion_type);


        /**
         * 更新积分
         *
         * @param iType
         * @param conversionName
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v3/integral/update_integral")
        Observable<ResponseResult<ConversionIntegrl>> updateIntegral(
                @Field("i_type") Integer iType,
                @Field("conversion_name") String conversionName
        );

        /**
         * e_sex is a primitive int, so it is always sent. The String fields are omitted when null.
         */
        @FormUrlEncoded
        @POST("/api/v2/user/update_user_info")
        Observable<ResponseResult<User2>> updateUserInfo(
                @Field("e_image") String e_image,
                @Field("e_name") String e_name,
                @Field("e_email") String e_email,
                @Field("e_sex") int e_sex,
                @Field("e_birthday") String e_birthday
        );

        /**
         * 同步用户课程
         *
         * @param localData 本地课程数据
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v3/user/update_user_course")
        Observable<ResponseResult<List<UserCourse>>> updateUserCourse(@Field("local_data") String localData);

        /**
         * 手机号注册
         *
         * @param phone
         * @param password
         * @param code       短信验证码
         * @param code_token 短信验证码校验token
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v2/user/register")
        Observable<ResponseResult<User2>> registerUser(
                @Field("phone") String phone,
                @Field("password") String password,
                @Field("code") String code,
                @Field("code_token") String code_token
        );

        /**
         * 设置邮箱
         *
         * @param email
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v2/user/set_email")
        Observable<ResponseResult<String>> setEmail(@Field("email") String email);


        /**
         * 邮箱注册
         *
         * @param email
         * @param password
         * @param code       验证码
         * @param code_token 验证码校验token
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v3/user/email_register")
        Observable<ResponseResult<User2>> registerByEmail(
                @Field("email") String phone,
                @Field("password") String password,
                @Field("code") String code,
                @Field("code_token") String code_token
        );

        /**
         * 重置密码邮件
         *
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v2/user/send_reset_email")
        Observable<ResponseResult<String>> sendResetEmail(@Field("email") String email);

        /**
         * 发送验证邮件
         *
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v3/user/send_validation_email")
        Observable<ResponseResult<String>> sendValidationEmail(
                @Field("email") String email,
                @Field("language") String language
        );


        /**
         * 邮箱登录
         *
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v3/user/email_login")
        Observable<ResponseResult<UserAndVipTime>> loginByEmail(@Field("email") String email, @Field("password") String password
        );


        /**
         * 发送手机验证码
         *
         * @param phone 手机号
         * @param type  类型
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v2/user/get_cpatcha")
        Observable<ResponseResult<String>> getCaptcha(@Field("phone") String phone, @Field("type") Integer type);


        /**
         * 获取APP token
         *
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v1/gettoken")
        Observable<ResponseResult<String>> getToken(@Field("app_key") String appKey, @Field("secret_key") String secretKey);


        /**
         * 获取APP token，同步调用
         *
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v1/gettoken")
        Call<ResponseResult<String>> getTokenCall(@Field("app_key") String appKey, @Field("secret_key") String secretKey);


        /**
         * 获取轮播图图片
         *
         * @return
         */
        @POST("/api/v1/listbanner")
        @Deprecated
        Observable<ResponseResult<List<ResponseBanner>>> getBanners();

        /**
         * 获取轮播图图片
         *
         * @param channel
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v4/banner/ios")
        Observable<ResponseResult<List<ResponseBanner>>> getIosBanners(@Field("banner_type") Integer channel);

        /**
         * 检查版本更新
         *
         * @param version 当前软件版本号
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v3/version/check_update")
        Observable<ResponseResult<String>> checkUpdate(
                @Field("version") String version,
                @Field("conversion") String conversion
        );

        /**
         * 获取音乐列表
         *
         * @return
         */
        @GET("/api/v5/musics")
        @Headers("Accept-Encoding: application/json")
        Observable<ResponseResult<List<ResponseMusic>>> getMusics(
                @Query("page") Integer page,
                @Query("name") String name,
                @Query("num") int num,
                @Query("music_model") Integer music_model
        );

        /**
         * 获取音乐列表
         *
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v4/music/by_artist_id")
        Observable<ResponseResult<List<ResponseMusic>>> getMusicsByArtist(
                @Field("page") Integer pages,
                @Field("num") Integer num,
                @Field("artist_id") Integer artist_id,
                @Field("music_model") Integer music_model
        );

        /**
         * 搜索音乐
         *
         * @param name 音乐名关键字
         * @return
         */
        @GET("/api/v5/musics/query")
        @Headers("Accept-Encoding: application/json")
        Observable<ResponseResult<List<ResponseMusic>>> queryMusics(@Query("name") String name, @Query("music_model") Integer music_model);

        /**
         * 增量获取音乐列表
         *
         * @param size
         * @param updated_at
         * @param musicModel
         * @param queryType
         * @param musicType
         * @return
         */
        @GET("/api/v5/musics/fetch")
        @Headers("Accept-Encoding: application/json")
        Observable<ResponseResult<List<ResponseMusic>>> fetchMusics(
                @Query("size") Integer size,
                @Query("updated_at") String updated_at,
                @Query("music_model") Integer musicModel,
                @Query("query_type") Integer queryType,
                @Query("music_type") Integer musicType
        );

        /**
         * 获取音乐数据
         *
         * @param id 音乐ID
         * @return
         */
        @GET("/api/v5/musics/{id}")
        @Headers("Accept-Encoding: application/json")
        Observable<ResponseResult<ResponseMusic>> getMusic(@Path("id") long id);

        /**
         * 获取艺人信息
         *
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v4/artist/by")
        Observable<ResponseResult<Artist>> getArtist(@Field("artist_id") int artist_id);


        /**
         * 统计音乐下载次数
         *
         * @param music_id
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v4/music/download")
        Observable<ResponseResult<Integer>> downloadMusic(@Field("music_id") Long music_id);

        /**
         * 获取课程列表
         *
         * @return
         */
        @POST("/api/v4/course/all")
        Observable<ResponseResult<List<CourseBean>>> getCourseList();

        /**
         * 获取音乐对应的课程列表
         *
         * @param music_id 音乐ID
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v3/courseby")
        Observable<ResponseResult<List<CourseBean>>> getCoursesByMusic(@Field("music_id") String music_id);

        /**
         * 获取用户收藏的音乐
         *
         * @param num
         * @param musicModel
         * @return
         */
        @GET("/api/v5/musics/collect")
        @Headers("Accept-Encoding: application/json")
        Observable<ResponseResult<List<ResponseMusic>>> getCollectMusics(
                @Query("size") Integer num,
                @Query("updated_at") String musicModel,
                @Query("query_type") Integer queryType
        );

        /**
         * 收藏歌曲
         *
         * @param music_id
         * @param type     操作类型
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v2/user/set_collect")
        Observable<ResponseResult<String>> setCollect(@Field("music_id") Long music_id, @Field("type") Integer type);

        /**
         * 已学习歌曲
         *
         * @param music_id
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v2/user/set_status")
        Observable<ResponseResult<String>> setStatus(@Field("music_id") Long music_id);

        /**
         * 增加激励数
         *
         * @param eIntegral
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v2/integral/sync")
        Observable<ResponseResult<String>> syncIntegral(@Field("e_integral") int eIntegral);


        /**
         * 同步音乐
         *
         * @param userMusicBeans
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v2/music/sync")
        Observable<ResponseResult<String>> syncMusic(@Field("user_sound_beans") String userMusicBeans);

        /**
         * 获取灯列表
         *
         * @return
         */
        @GET("/api/v5/lights")
        @Headers("Accept-Encoding: application/json")
        Observable<ResponseResult<LightsBean>> getLights(@Query("page") int page, @Query("num") int num);

        /**
         * 解锁灯
         *
         * @param id 灯的ID
         * @return
         */
        @POST("/api/v5/lights/{id}/unlock")
        Observable<ResponseResult<String>> unlockLight(@Path("id") long id);

        /**
         * A null vip_id leaves integral_vip_id out of the form body altogether.
         */
        @FormUrlEncoded
        @POST("/api/v2/vip/conversion")
        Observable<ResponseResult<ServerInfo>> convertVip(@Field("integral_vip_id") Integer vip_id);

        /**
         * 获取VIP商品列表
         *
         * @param isInternational
         * @return
         */
        @GET("/api/v5/vips/products")
        @Headers("Accept-Encoding: application/json")
        Observable<ResponseResult<VipProducts>> getVipProducts(@Query("is_international") int isInternational);


        /**
         * 华为支付基础支付接口
         *
         * @param inAppPurchaseData 支付成功后获得的String
         * @param signature         支付成功后获得的signature
         * @return
         */
        @FormUrlEncoded
        @Headers("Accept-Encoding: application/json")
        @POST("/api/v5/orders/huawei_pay/delivery")
        @Deprecated
        Observable<ResponseResult<PayOrderResult>> deliverHuaweiPay(
                @Field("inAppPurchaseData") String inAppPurchaseData,
                @Field("inAppPurchaseDataSignature") String signature,
                @Field("is_international") int is_international
        );

        /**
         * 华为内购校验接口
         *
         * @param inAppPurchaseData 支付成功后获得的String
         * @param signature         支付成功后获得的signature
         * @return
         */
        @FormUrlEncoded
        @Headers("Accept-Encoding: application/json")
        @POST("/api/v5/orders/huawei_pay/purchases/verify")
        Observable<ResponseResult<PayOrderResult>> verifyHuaweiPurchase(
                @Field("inAppPurchaseData") String inAppPurchaseData,
                @Field("inAppPurchaseDataSignature") String signature,
                @Field("is_international") int is_international
        );

        /**
         * 创建微信支付订单
         *
         * @param goods
         * @return
         */
        @FormUrlEncoded
        @Headers("Accept-Encoding: application/json")
        @POST("/api/v5/orders/wechat/unified_order")
        Observable<ResponseResult<WeChatPayOrderInfo>> createWeChatOrder(@Field("goods") String goods);

        /**
         * 创建支付订单
         *
         * @param goods
         * @return
         */
        @FormUrlEncoded
        @Headers("Accept-Encoding: application/json")
        @POST("/api/v5/orders/alipay/unified_order")
        Observable<ResponseResult<AliPayOrderInfo>> createAlipayOrder(@Field("goods") String goods);

        /**
         * 查询微信订单
         *
         * @param order_id 创建订单时order_id
         * @return
         */
        @FormUrlEncoded
        @Headers("Accept-Encoding: application/json")
        @POST("/api/v5/orders/wechat/query_order_result")
        Observable<ResponseResult<PayOrderResult>> queryWechatOrder(@Field("order_id") String order_id);

        /**
         * - 查询支付宝订单
         *
         * @param order_id 创建订单时order_id
         * @return
         */
        @FormUrlEncoded
        @Headers("Accept-Encoding: application/json")
        @POST("/api/v5/orders/alipay/query_order_result")
        Observable<ResponseResult<PayOrderResult>> queryAlipayOrder(@Field("order_id") String order_id);

        /**
         * 获取baiduToken
         *
         * @return
         */
        @POST("/api/v1/getbaidu")
        Observable<ResponseResult<BaiduToken>> getBaiduToken();

        /**
         * 更新用户token
         *
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v2/token/user")
        Observable<ResponseResult<String>> getUserToken(@Field("old_user_token") String user_token);


        /**
         * 获取华为云CDN的key
         *
         * @return
         */
        @Headers("Accept-Encoding: application/json")
        @POST("/api/v6/huaweicloud/cdn_key")
        Observable<ResponseResult<String>> getCdnKey();

        /**
         * 获取BOS写入token
         *
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v2/token/bos_write")
        Observable<ResponseResult<BaiduToken>> getBosToken(@Field("bucket_name") String bucket_name);

        /**
         * 获取用户补单列表
         *
         * @return
         */
        @GET("/api/v5/repairs")
        @Headers("Accept-Encoding: application/json")
        Observable<ResponseResult<List<RepairHistoryBean>>> getRepairHistory();

        /**
         * 提交用户反馈
         *
         * @return
         */
        @FormUrlEncoded
        @Headers("Accept-Encoding: application/json")
        @POST("/api/v5/repairs")
        Observable<ResponseResult<NewRepairResult>> createRepair(
                @Field("issue_type") int issue_type,
                @Field("issue_content") String issue_content,
                @Field("issue_images") String issue_images,
                @Field("contact") String contact,
                @Field("order_info") String order_info
        );

        /**
         * 回复用户反馈
         *
         * @return
         */
        @FormUrlEncoded
        @Headers("Accept-Encoding: application/json")
        @POST("/api/v5/repairs/{id}/reply")
        Observable<ResponseResult<RepairDetail>> replyRepair(@Path("id") String id, @Field("issue_content") String issue_content, @Field("issue_images") String issue_images);

        /**
         * 完结用户反馈
         *
         * @return
         */
        @PUT("/api/v5/repairs/{id}/finish")
        @Headers("Accept-Encoding: application/json")
        Observable<ResponseResult<String>> finishRepair(@Path("id") String id);

        /**
         * 获取用户反馈详情
         *
         * @return
         */
        @GET("/api/v5/repairs/{id}")
        @Headers("Accept-Encoding: application/json")
        Observable<ResponseResult<RepairDetail>> getRepairDetail(@Path("id") String id);


        /**
         * 向指定URL发送POST请求
         *
         * @return
         */
        @POST
        Observable<ResponseResult<String>> postToUrl(@Url String url);

        /**
         * 问题列表
         *
         * @return
         */
        @GET("/api/v5/questions")
        @Headers("Accept-Encoding: application/json")
        Observable<ResponseResult<List<QuestionBean>>> getQuestions(@Query("size") int size);

        /**
         * 获取积分流水
         *
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v3/integral/get_users_record")
        Observable<ResponseResult<List<IntegralList>>> getIntegralRecords(@Field("page") Integer page, @Field("num") String num);


        /**
         * 获取积分
         *
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v3/integral/get_integral")
        Observable<ResponseResult<ConversionIntegrl>> getIntegral(@Field("conversion_name") String conversion_name);


        /**
         * 分享APP
         *
         * @return
         */
        @POST("/api/v3/integral/share_app")
        Observable<ResponseResult<String>> shareApp();


        /**
         * Sends an empty POST. The request carries only the interceptor's headers, so the user
         * token header is what ties the call to the current session.
         */
        @POST("/api/v3/user/destroy")
        Observable<ResponseResult<String>> destroy();

        /**
         * 获取社区课程列表
         *
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v4/community_course/list")
        Observable<ResponseResult<List<CourseLeadBean>>> getCommunityCourses(@Field("uuid") String uuid);

        /**
         * 下载社区课程
         *
         * @return
         */
        @FormUrlEncoded
        @POST("/api/v4/community_course/download")
        Observable<ResponseResult<Integer>> downloadCommunityCourse(@Field("uuid") String uuid);
    }


    /**
     * Serializes a value to JSON with the shared Gson adapter and returns it as a UTF-8 request
     * body. Retrofit picks it when a parameter needs a RequestBody and the scalars factory has
     * declined that type.
     */
    static class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

        /**
         * Each converter instance parses its own MediaType. The charset in it matches the UTF-8
         * writer used in convert.
         */
        private final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

        private final Charset UTF_8 = StandardCharsets.UTF_8;

        private final Gson gson;

        private final TypeAdapter<T> adapter;

        JsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {

            // An okio Buffer collects the bytes in memory, so no temporary file or separate byte
            // array is needed.
            Buffer buffer = new Buffer();

            Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);

            // gson.newJsonWriter applies the Gson instance's own settings, such as null handling,
            // to this writer.
            JsonWriter jsonWriter = gson.newJsonWriter(writer);

            adapter.write(jsonWriter, value);

            // Closing the JsonWriter flushes and closes the OutputStreamWriter underneath it.
            // Without this, characters still held in the writer's buffer would be missing when
            // readByteString runs.
            jsonWriter.close();

            // readByteString drains the buffer, so the body holds an immutable copy of exactly the
            // bytes written.
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }

    /**
     * Reads the whole response as text and checks its top-level "code" first. Token failures
     * become dedicated exceptions; any other code is deserialized with the Gson adapter into the
     * endpoint's return type.
     */
    static class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

        private final Gson gson;

        private final TypeAdapter<T> adapter;

        JsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {

            // string() reads the whole body into memory and consumes the stream. The same text is
            // therefore reused below for both the code check and the Gson parse.
            String strValue = value.string();
            // Only the body length is logged, never its contents.
            Logger.debug("convert convert length:" + strValue.length());
            try {
                // The body must be a JSON object. A top-level array, an HTML error page or an
                // empty body raises JSONException here.
                JSONObject jsonObject = new JSONObject(strValue);
                // getInt throws JSONException when "code" is missing or not numeric, so such a
                // body also ends up as the IOException below.
                int resCode = jsonObject.getInt("code");
                // Both 3333 and 2222 map to the same app-token exception. For example,
                // {"code":2222} throws InvalidAppTokenException and the adapter never runs, while
                // {"code":200,"data":[]} reaches fromJson and becomes the typed result.
                if (resCode == 3333 || resCode == 2222) {
                    //两种appToken异常
                    throw new ResponseResult.InvalidAppTokenException();
                } else if (resCode == 55555) {
                    // Code 55555 is reported separately from the app-token codes, as
                    // UserTokenException.
                    throw new ResponseResult.UserTokenException();
                } else {
                    // Parses the full original text, wrapper fields included, into the endpoint's
                    // declared type, such as ResponseResult<User2>.
                    return adapter.fromJson(strValue);
                }

            } catch (JSONException e) {
                // A malformed body or a missing code reaches the subscriber as an IOException with
                // no message. The JSON detail is not carried along.
                throw new IOException();
            } finally {
                // Runs on every path, including the token exceptions, so the response body is
                // always closed and its connection released.
                value.close();
            }

        }
    }

}
