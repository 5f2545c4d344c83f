/*
 * Uploads local files or content URIs to a BOS bucket, with one uploader object per bucket name.
 * Each bucket has its own token file and token request, so write credentials are obtained per
 * bucket through the BaiduBosService base. uploadFileAsync queues the upload on one static
 * single-thread executor shared by all buckets and posts the result to the main thread. uploadUri
 * blocks the caller and calls the listener directly on the caller's thread.
 */
package com.lordavia.electrodrumpad.service;

import android.net.Uri;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.entity.http.BaiduToken;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * 没有token的话先获取token
 * */
public class BaiduBosUploader extends BaiduBosService {
    public static final String BUCKET = "music-pad";
    public static final String ASSETS_BUCKET = "music-pad-assets";
    private static final String TAG = "BaiduBosPutService";
    /**
     * Guarded by the synchronized forBucket, so there is at most one uploader, and one token, per
     * bucket name.
     */
    private static Map<String, BaiduBosUploader> instances = new HashMap<>();
    /**
     * One thread, so queued uploads from every bucket run strictly in submission order.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);
    private String bucketName;

    private BaiduBosUploader(String bucketName) {
        this.bucketName = bucketName;
    }

    public static synchronized BaiduBosUploader forBucket(String bucketName) {
        if (instances.get(bucketName) == null) {
            instances.put(bucketName, new BaiduBosUploader(bucketName));
        }
        return instances.get(bucketName);
    }

    /**
     * When async is true the listener is called immediately on the current thread; when false it
     * is posted to the main thread. uploadFileAsync passes false and uploadUri passes true.
     */
    private void notifyComplete(DownloadListener listener, boolean async) {
        if (listener != null) {
            if (async) {
                listener.onComplete();
            } else {
                MyApp.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete();
                    }
                });
            }
        }
    }

    private void notifyError(DownloadListener listener, boolean async) {
        if (listener != null) {
            if (async) {
                listener.onError();
            } else {
                MyApp.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError();
                    }
                });
            }
        }
    }

    /**
     * Uses the same two-attempt token retry as the downloader: a second consecutive
     * InvalidSessionToken resets retryCount to 1 and reports an error. No exception escapes; every
     * failure ends in notifyError.
     */
    private void uploadFile(String key, File file, DownloadListener listener, boolean async) {
        Logger.debug("uploadFile url:" + key);
        try {
            if (token == null || bosClient == null) {
                refreshToken();
            }
            // If refreshToken left bosClient null, this call throws, and the catch for Exception
            // reports an error through the listener.
            bosClient.putObject(bucketName, key, file); // 上传对象
            notifyComplete(listener, async);
        } catch (BceServiceException e) {
            Logger.warn("Error BceServiceException Message: " + e.getMessage());
            if (e.getErrorCode() != null && e.getErrorCode().equals("InvalidSessionToken")) {
                if (getTokenFile().exists()) {
                    getTokenFile().delete();
                }
                retryCount++;
                if (retryCount > 2) {
                    retryCount = 1;
                    notifyError(listener, async);
                    return;
                }
                refreshToken();
                uploadFile(key, file, listener, async);
            } else {
                notifyError(listener, async);
            }
        } catch (BceClientException e) {
            Logger.warn("Error BceClientException Message: " + e.getMessage());
            notifyError(listener, async);
        } catch (Exception e) {
            Logger.warn("Error Exception Message: " + e.getMessage());
            notifyError(listener, async);
        }
    }

    @Override
    protected File getTokenFile() {
        // For example, bucket "music-pad" gives the file name "music-pad_baiduwritetoken", kept
        // apart from the downloader's read token.
        return new File(CacheDirs.getBaiduTokenDir(), bucketName + "_" + "baiduwritetoken");
    }

    @Override
    protected Observable<BaiduToken> getTokenObservable() {
        return ApiRequestService.getInstance().getBaiduTokenByKey(bucketName);
    }

    public void uploadFileAsync(final String key, final File file, final DownloadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Reset on the executor thread just before each upload, so a count left over from
                // an earlier upload does not shorten this one's retry.
                retryCount = 1;
                uploadFile(key, file, listener, false);
            }
        });
    }

    public void uploadUri(final String key, final Uri uri, final DownloadListener listener) {
        // Blocks the caller until both the copy and the upload finish.
        retryCount = 1;
        File tempDir = FileUtils.getCacheDir(MyApp.getContext(), "uploadTemp");
        // The temp file is named by the current millisecond and placed in a cache subdirectory. It
        // is deleted after the upload whatever the outcome, since uploadFile never throws.
        final File file = new File(tempDir, System.currentTimeMillis() + ".temp");
        FileUtils.copyUriToFile(uri, file);

        uploadFile(key, file, listener, true);
        FileUtils.delete(file);
    }
}
