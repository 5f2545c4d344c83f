/*
 * Keeps one app-wide Config, loaded from a serialized file in the cache directory and refreshed
 * from the backend at most once a day. refreshConfig builds the shared OkHttpClient with
 * HeaderInterceptor and rereads the file. Only when the file gives no config, or one older than a
 * day, does it call fetchConfig, which builds a Retrofit ConfigApi whose converter factory hands
 * JSON bodies to Gson through RequestBodyConverter and ResponseBodyConverter. retryTransformer
 * gives the request one app-token refresh, runs it on the io scheduler and delivers on the main
 * thread, where onNext stamps, saves and publishes the new Config. loadPangrowthConfig reads that
 * Config's PangrowthConfig section or falls back to fixed defaults.
 */
package com.lordavia.electrodrumpad.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.lordavia.electrodrumpad.entity.Config;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.AppTokenLoader;
import com.lordavia.electrodrumpad.service.TokenLoader;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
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

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ConfigManager {
    /**
     * Static, so the singleton and the Observer in refreshConfig share it; the constructor, each
     * refreshConfig file read and each successful fetch all replace it.
     */
    private static Config config;
    private static ConfigManager instance;

    /**
     * Set by createConfigApi on each fetch, so getConfigApi returns null before the first
     * fetchConfig and the newest service after it.
     */
    private ConfigApi configApi;

    private static String CONFIG_KEY = "KEY_CONFIG";
    private static String CONFIG_TIME_KEY = "KEY_CONFIG_TIME";

    private Gson gson;
    private OkHttpClient httpClient;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the age at which refreshConfig goes to the network
     * again.
     */
    private static final long ONE_DAY_MILLIS=24 * 60 * 60 * 1000;

    /**
     * refreshConfig reads this same file again, so this copy only serves loadPangrowthConfig calls
     * made before the first refresh.
     */
    private ConfigManager(){
        //加载本地配置文件
        config=(Config) FileUtils.readObject(getConfigFilePath());
    }

    private ConfigApi createConfigApi(String hostUrl, Context context){
        configApi=createRetrofitService(hostUrl,ConfigApi.class);
        return configApi;
    }

    private Observable<ResponseResult<Config>> fetchConfig(final int versionCode, Context context){
        // The base URL comes from the electrodrumpad.backend system property, with a built-in
        // default when the property is unset.
        Observable<ResponseResult<Config>> json= createConfigApi(System.getProperty("electrodrumpad.backend", "https://api.example"),context).getConfig(versionCode)
                .compose(ConfigManager.<ResponseResult<Config>>retryTransformer());

        return json;
    }

    /**
     * appToken失效时刷新token后重试一次，其他错误直接返回，并在io线程请求、主线程回调
     */
    private static <T> ObservableTransformer<T, T> retryTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // The request and any retry are subscribed on the io scheduler and the results
                // arrive on the main thread; timeout counts 30 s from subscription to the first
                // item, so a token refresh and the repeated request must fit in that one window,
                // and an overrun ends the chain with a TimeoutException.
                return upstream.retryWhen(new Function<io.reactivex.Observable<Throwable>, ObservableSource<?>>() {
                    // This counter belongs to a handler created once per compose call, so each
                    // fetchConfig chain allows at most one token refresh. A second token error
                    // ends the chain with a generic Throwable; other errors pass on as themselves.
                    private int retryCount=0;
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> errors) throws Exception {
                        return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {

                            @Override
                            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                Logger.debug("发生错误=",throwable);
                                // retryCount is checked before it is raised: the first token error
                                // sees 0 and refreshes, and a later one sees 1 and fails.
                                if (retryCount>0 && throwable instanceof ResponseResult.InvalidAppTokenException){
                                    return Observable.error(new Throwable("重试次数达到最大"));
                                }else{
                                    if(throwable instanceof ResponseResult.InvalidAppTokenException){
                                        retryCount++;
                                        // Each item that getTokenAsync emits makes retryWhen
                                        // resubscribe to the config request, which is sent again
                                        // with headers rebuilt by HeaderInterceptor from
                                        // getCachedToken; an error from getTokenAsync ends the
                                        // chain with that error.
                                        return AppTokenLoader.getInstance().getTokenAsync();
                                    }
                                    return Observable.error(throwable);
                                }
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io())
                        .timeout(30, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Creation is lazy and synchronized, so concurrent first callers get one instance and the
     * constructor reads the file only once.
     */
    public static synchronized ConfigManager getInstance(){
        if (instance==null){
            instance=new ConfigManager();
        }
        return instance;
    }

    /**
     * The constructor, refreshConfig and onNext all read or write this one path: a file named
     * config inside the config cache subdirectory.
     */
    private static String getConfigFilePath(){
        //获取本地缓存文件目录
        String cacheDir = FileUtils.getCacheDirPath("config");
        //配置文件路径
        String configFile = new File(cacheDir, "config").getAbsolutePath();
        return configFile;
    }

    /**
     * Sends versionCode as a form field; the response goes through ResponseBodyConverter, so
     * ResponseResult<Config> is built from the inner data object of the reply.
     */
    interface ConfigApi {

        @retrofit2.http.FormUrlEncoded
        @retrofit2.http.POST("config/v4/config/get_config")
        Observable<ResponseResult<Config>> getConfig(@retrofit2.http.Field("versionCode") int versionCode);

    }

    /**
     * Added to the shared OkHttpClient, so it runs on every request that client sends.
     */
    public static final class HeaderInterceptor implements Interceptor {

        private final Context context;

        HeaderInterceptor(Context context) {
            this.context = context;
        }

        //构建头部
        public Map<String,String> buildHeaders(){
            // Tokens are read again on each request, so a refreshed token goes out with the next
            // call; an empty or null token leaves its header out instead of sending a blank value.
            Map<String,String> headers=new HashMap<>();
            //获取缓存中的token
            String appToken=AppTokenLoader.getInstance().getCachedToken();
            String userToken= TokenLoader.getInstance().getToken();

            if (!TextUtils.isEmpty(appToken)){
                headers.put("Authorization", appToken);
            }

            if (!TextUtils.isEmpty(userToken)){
                headers.put("User-token", userToken);
            }
            headers.put("app", "com.example.electrodrumpad");
            headers.put("version", "3.12.2");
            // Matches the versionCode 168 that refreshConfig also posts in the form body.
            headers.put("versionCode", String.valueOf(168));
            headers.put("channel", "mi");
            headers.put("Accept", "application/json");
            return headers;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request.Builder builder = chain.request().newBuilder();
            Map<String,String> headers = buildHeaders();
            // addHeader appends, so a header of the same name already on the request is kept
            // beside this one rather than replaced.
            for(String k:headers.keySet()) {
                String v = headers.get(k);
                if (v != null) {
                    builder.addHeader(k, v);
                }
            }
            try {
                long t1 = System.nanoTime();
                Request request = builder.build();
                if(Logger.enabled) {
                    request.newBuilder().build();
                }
                Response response = chain.proceed(request);
                long t2 = System.nanoTime();
                return response;
            } catch (IOException e) {
                throw e;
            }
        }
    }
    /**
     * Replaces the gson field on each call, and the factory below reads that field when Retrofit
     * asks it for a converter. httpClient must already be set, because Retrofit's client() does
     * not accept null; refreshConfig builds it before it calls fetchConfig.
     */
    protected <T> T createRetrofitService(final String hostUrl, final Class<T> target){
        gson = new Gson();

        Converter.Factory converterFactory = new Converter.Factory() {
            @Override
            public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations,
                                                             Annotation[] methodAnnotations, Retrofit retrofit) {
                TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
                return new RequestBodyConverter(gson, adapter);
            }

            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
                return new ResponseBodyConverter(gson, adapter);
            }
        };

        // ScalarsConverterFactory is added first, and Retrofit uses the first factory that accepts
        // a type, so Strings and primitives bypass Gson while ResponseResult<Config> falls through
        // to the custom factory.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(hostUrl)
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(converterFactory);

        Retrofit retrofit = builder.build();
        return retrofit.create(target);
    }

    public ConfigApi getConfigApi() {
        return configApi;
    }

    /**
     * Prefers the cached online section. Otherwise it returns a new, uncached default with freeDJ
     * 10, adUnLockDJ 3 and openDJ taken from p(), so each such call builds a fresh object.
     */
    @Nullable
    public Config.PangrowthConfig loadPangrowthConfig(){
        if (config!=null&&config.getPangrowthConfig()!=null){
            // When any of the checks n, r or j on a.b() is true, openDJ is set to false on the
            // section the getter returns, before that section is handed back.
            if (com.bytedance.sdk.commonsdk.biz.proguard.u5.a.b().n()
                    ||com.bytedance.sdk.commonsdk.biz.proguard.u5.a.b().r()
                    ||com.bytedance.sdk.commonsdk.biz.proguard.u5.a.b().j()){
                config.getPangrowthConfig().setOpenDJ(false);
            }
            Logger.debug("getPangrowthConfig ：读取在线配置");
            Logger.debug("getPangrowthConfig 在线配置isOpenDJ："+config.getPangrowthConfig().isOpenDJ());
            Logger.debug("getPangrowthConfig 在线配置getFreeDJ："+config.getPangrowthConfig().getFreeDJ());
            Logger.debug("getPangrowthConfig 在线配置getAdUnLockDJ："+config.getPangrowthConfig().getAdUnLockDJ());
            return config.getPangrowthConfig();
        }
        Logger.debug("getPangrowthConfig ：读取默认配置");
        Config.PangrowthConfig pangrowthConfig = new Config.PangrowthConfig();
        pangrowthConfig.setFreeDJ(10);
        pangrowthConfig.setAdUnLockDJ(3);
        pangrowthConfig.setOpenDJ(com.bytedance.sdk.commonsdk.biz.proguard.u5.a.b().p());
        Logger.debug("getPangrowthConfig 默认配置isOpenDJ："+pangrowthConfig.isOpenDJ());
        Logger.debug("getPangrowthConfig 默认配置getFreeDJ："+pangrowthConfig.getFreeDJ());
        Logger.debug("getPangrowthConfig 默认配置getAdUnLockDJ："+pangrowthConfig.getAdUnLockDJ());
        return pangrowthConfig;
    }

    /**
     * The client and its HeaderInterceptor are built on the first call only, so later calls keep
     * the first call's context in the interceptor.
     */
    public void refreshConfig(Context context){
        if(httpClient == null) {
            httpClient = new okhttp3.OkHttpClient.Builder()
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .addInterceptor(new HeaderInterceptor(context))
                    .build();
        }
        config= (Config) FileUtils.readObject(getConfigFilePath());
        //判断是否超过一天没有请求，没超过则读取本地配置
        if(null!=config&&System.currentTimeMillis()-(config.getLastGetTime())<ONE_DAY_MILLIS){
            Logger.error("getConfig 读取本地config文件配置");
            return;
        }
        Logger.error("getConfig 请求config接口");
        //请求接口获得最新配置
        fetchConfig(168,context).subscribe(new Observer<ResponseResult<Config>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.error("getConfig onSubscribe",d.toString());
            }

            @Override
            public void onNext(ResponseResult<Config> configResponseResult) {
                // This local shadows the static field. Null data, for example after
                // ResponseBodyConverter dropped an empty data value, leaves both the file and the
                // current config as they were.
                Config config=configResponseResult.getData();
                if (config==null){
                    Logger.error("getConfig onNext empty config");
                    return;
                }
                // The stamp is set before saving, so the file carries the time that the one-day
                // check in refreshConfig compares against.
                config.setLastGetTime(System.currentTimeMillis());
                FileUtils.saveObject(config,getConfigFilePath());
                Logger.error("getConfig onNext");
                ConfigManager.this.config=config;
                Logger.debug("getPangrowthConfig ：在线配置获取成功");
                // A config without a pangrowth section is kept too; loadPangrowthConfig uses its defaults.
                if (config.getPangrowthConfig()!=null) {
                    Logger.debug("getPangrowthConfig 在线配置获取成功isOpenDJ："+ConfigManager.this.config.getPangrowthConfig().isOpenDJ());
                    Logger.debug("getPangrowthConfig 在线配置获取成功getFreeDJ："+ConfigManager.this.config.getPangrowthConfig().getFreeDJ());
                    Logger.debug("getPangrowthConfig 在线配置获取成功getAdUnLockDJ："+ConfigManager.this.config.getPangrowthConfig().getAdUnLockDJ());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged; the config read from the file, whether stale or null,
                // stays in use.
                Logger.error("getConfig onError",e);
            }

            @Override
            public void onComplete() {
                Logger.error("getConfig onComplete");
            }

        });
    }

    /**
     * Serializes a request value as UTF-8 JSON through the Gson TypeAdapter chosen for the
     * parameter's type, collecting the bytes in an okio Buffer.
     */
    static class RequestBodyConverter<T> implements Converter<T, RequestBody> {
        private final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
        private final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

        private final Gson gson;
        private final TypeAdapter<T> adapter;

        RequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF8_CHARSET);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing flushes the OutputStreamWriter into the buffer; reading the buffer before
            // this could miss characters still held in the writer.
            jsonWriter.close();

            return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString());
        }
    }
}
