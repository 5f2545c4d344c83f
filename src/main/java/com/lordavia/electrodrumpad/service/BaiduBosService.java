/*
 * Holds the BOS client and session token shared by the downloader and uploader subclasses.
 * refreshToken first reads a token cached in the file named by getTokenFile. If there is none, it
 * asks the subclass's getTokenObservable for one, caches it, and builds the client from it.
 * Subclasses call refreshToken whenever token or bosClient is null. On InvalidSessionToken they
 * delete the token file before calling it again, and use retryCount to cap those retries.
 */
package com.lordavia.electrodrumpad.service;

import com.baidubce.Protocol;
import com.baidubce.auth.DefaultBceSessionCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.lordavia.electrodrumpad.entity.http.BaiduToken;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

public abstract class BaiduBosService {

    /**
     * Endpoint host, which the system property electrodrumpad.backend can override. It is read
     * once, when the class loads.
     */
    public static final String ENDPOINT = System.getProperty("electrodrumpad.backend", "gz.bcebos.com");
    /**
     * Attempt counter for the token-expiry retry, where 1 means the first attempt. Subclasses
     * raise and reset it.
     */
    protected int retryCount = 1;
    protected BosClient bosClient;
    protected BaiduToken token;

    /**
     * Replaces bosClient with a new client for the endpoint over HTTPS, using temporary session
     * credentials. The previous client is simply dropped.
     */
    private void initBosClient(String ak, String sk, String sessionToken) {
        Logger.debug("initBosClient ak:" + ak);
        // 传入Endpoint参数域名，实例化BosClientConfiguration
        BosClientConfiguration config = new BosClientConfiguration();
        config.setEndpoint(ENDPOINT);
        // 使用HTTPS协议
        config.setProtocol(Protocol.HTTPS);
        String accessKeyId = ak;        // getAccessKeyId
        String secretAccessKey = sk;    // getSecretAccessKey

        // 初始化一个BosClient
        config.setCredentials(new DefaultBceSessionCredentials(accessKeyId, secretAccessKey, sessionToken));
        bosClient = new BosClient(config);
    }

    protected abstract File getTokenFile();

    protected abstract Observable<BaiduToken> getTokenObservable();

    /**
     * token is set to null when the cache file is missing. The client is rebuilt only when onNext
     * delivers a token. Errors and the 10 second timeout are only logged, leaving bosClient as it
     * was, which may be null.
     */
    protected synchronized void refreshToken() {
        Logger.debug("getBaiduToken retry: " + retryCount);
        // A cached token is used as is; only deleting the file, as the subclasses do on
        // InvalidSessionToken, makes the next call request a new one.
        token = (BaiduToken) FileUtils.readObject(getTokenFile().getAbsolutePath());
        if (token != null) {
            initBosClient(token.getAccessKeyId(), token.getSecretAccessKey(), token.getSessionToken());
        } else {
            Observable<BaiduToken> observable = getTokenObservable();
            observable.timeout(10, TimeUnit.SECONDS).subscribe(new Observer<BaiduToken>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaiduToken baiduToken) {
                    Logger.debug("getBaiduToken onNext");
                    if (baiduToken != null) {
                        token = baiduToken;
                        if (getTokenFile().exists()) {
                            getTokenFile().delete();
                        }
                        // Persists the fresh token so that later refreshes, including after an app
                        // restart, reuse it without a network call.
                        FileUtils.writeObject(token, getTokenFile().getAbsolutePath());
                        initBosClient(token.getAccessKeyId(), token.getSecretAccessKey(), token.getSessionToken());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Logger.debug("getBaiduToken onError: " + e);
                }

                @Override
                public void onComplete() {

                }
            });
        }

    }

    public interface DownloadListener {
        void onProgress(int progress);

        void onComplete();

        void onError();
    }

}
