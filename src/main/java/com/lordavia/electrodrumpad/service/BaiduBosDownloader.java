/*
 * Downloads objects from a fixed BOS bucket to local files, so that callers asking for the same
 * key at the same time share one transfer. download stores the caller's listener under the key in
 * the lock-guarded listeners and downloading maps. Only the first caller runs downloadToFile on
 * the app thread pool. downloadToFile fetches into a ".temp" sibling, renames it into place, and
 * posts progress, completion or error to every registered listener on the main thread. When BOS
 * reports InvalidSessionToken it retries once with a fresh session token. getDownloadObject is a
 * blocking variant that returns the object itself, using the client and token held by the
 * BaiduBosService base class.
 */
package com.lordavia.electrodrumpad.service;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.callback.BosProgressCallback;
import com.baidubce.services.bos.model.BosObject;
import com.baidubce.services.bos.model.GetObjectRequest;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.entity.http.BaiduToken;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observable;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 1、支持在有token的情况下直接下载文件
 * 2、支持在下载过程中获取进度
 * 3、支持监听下载完成事件
 * 4、支持同一个文件就在下载的时候不重复下载、不会触发新的下载任务
 */
public class BaiduBosDownloader extends BaiduBosService {

    private static BaiduBosDownloader instance;
    private static final String BUCKET = "music-pad";
    /**
     * Guards both maps below. Every read or write of them takes this lock, including those made
     * from the SDK's progress callback.
     */
    private Object lock = new Object();
    /**
     * Keyed by object key and true while a transfer for that key is running. The finally block in
     * downloadToFile sets the entry back to false rather than removing it.
     */
    private Map<String, Boolean> downloading = new HashMap<>();
    /**
     * Listeners waiting on each object key. The entry is removed on error; after success the list
     * stays until the next download of the same key replaces it.
     */
    private Map<String, List<DownloadListener>> listeners = new HashMap<>();

    private BaiduBosDownloader() {

    }

    /**
     * Runs on a pool thread. Token-expiry errors recurse into this method, and the shared
     * retryCount limits the chain. It starts at 1, the first InvalidSessionToken raises it to 2
     * and retries, and a second raises it to 3. Since 3 exceeds 2, it resets to 1 and errors are
     * reported. A successful fetch also resets it to 1.
     */
    private void downloadToFile(final String url, File toFile) {
        Logger.debug("downloadToFile url:" + url);
        try {
            try {
                // Credentials load lazily on the first download, or again when an earlier load
                // left the client null.
                if (token == null || bosClient == null) {
                    refreshToken();
                }
                File tempFile = new File(toFile.getAbsoluteFile() + ".temp");
                if (tempFile.exists()) {
                    toFile.delete();
                }

                // 获取文件对象
                GetObjectRequest request = buildRequest(url);
                // 设置下载进度回调
                request.withProgressCallback(new BosProgressCallback<GetObjectRequest>() {
                    @Override
                    public void onProgress(GetObjectRequest request, long progressInBytes, long totalBytes) {
                        super.onProgress(request, progressInBytes, totalBytes);
                        // Percent of bytes received: for example, 512 of 2048 bytes gives 51200 /
                        // 2048 = 25. The multiplication is done in long arithmetic before the int
                        // cast, so large files do not overflow.
                        final int progress = (int) (progressInBytes * 100 / totalBytes);
                        // Iterating under the lock keeps download from appending to this list
                        // mid-loop. The callbacks themselves run later on the main thread.
                        synchronized (lock) {
                            List<DownloadListener> listeners = BaiduBosDownloader.this.listeners.get(url);
                            if (listeners != null) {
                                for (final DownloadListener listener : listeners) {
                                    MyApp.postToMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onProgress(progress);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
                // Blocks this pool thread until the whole object is written to the temp file;
                // progress callbacks fire during this call.
                bosClient.getObject(request, tempFile);
                retryCount = 1;
                // The final name appears only after the fetch has finished, and the exists check
                // in download relies on this to skip files that are already complete.
                tempFile.renameTo(toFile);
                synchronized (lock) {
                    List<DownloadListener> listeners = BaiduBosDownloader.this.listeners.get(url);
                    if (listeners != null) {
                        for (final DownloadListener listener : listeners) {
                            MyApp.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onComplete();
                                }
                            });
                        }
                    }
                }
            } catch (BceServiceException e) {
                Logger.warn("Error ErrorCode: " + e.getErrorCode());
                //若是文件Token过期错误，则重新获取token
                if (e.getErrorCode() != null && e.getErrorCode().equals("InvalidSessionToken")) {
                    // Deleting the cached token file makes refreshToken ask the server for a new
                    // token instead of rereading the expired one.
                    if (getTokenFile().exists()) {
                        getTokenFile().delete();
                    }
                    retryCount++;
                    if (retryCount > 2) {
                        retryCount = 1;
                        synchronized (lock) {
                            List<DownloadListener> listeners = BaiduBosDownloader.this.listeners.get(url);
                            if (listeners != null) {
                                for (final DownloadListener listener : listeners) {
                                    MyApp.postToMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onError();
                                        }
                                    });
                                }
                            }
                            BaiduBosDownloader.this.listeners.remove(url);
                        }
                        return;
                    }
                    // The recursive call runs its own finally block, so downloading is cleared
                    // both there and here.
                    refreshToken();
                    downloadToFile(url, toFile);
                } else {
                    // Any other service error is reported once, without a retry.
                    synchronized (lock) {
                        List<DownloadListener> listeners = BaiduBosDownloader.this.listeners.get(url);
                        if (listeners != null) {
                            for (final DownloadListener listener : listeners) {
                                MyApp.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onError();
                                    }
                                });
                            }
                        }
                        BaiduBosDownloader.this.listeners.remove(url);
                    }
                }
            } catch (BceClientException e) {
                synchronized (lock) {
                    List<DownloadListener> listeners = BaiduBosDownloader.this.listeners.get(url);
                    if (listeners != null) {
                        for (final DownloadListener listener : listeners) {
                            MyApp.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError();
                                }
                            });
                        }
                    }
                    BaiduBosDownloader.this.listeners.remove(url);
                }
                Logger.warn("Error Message: " + e.getMessage());
            } catch (Exception e) {
                Logger.warn("Error Exception Message: " + e.getMessage());
                synchronized (lock) {
                    List<DownloadListener> listeners = BaiduBosDownloader.this.listeners.get(url);
                    if (listeners != null) {
                        for (final DownloadListener listener : listeners) {
                            MyApp.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError();
                                }
                            });
                        }
                    }
                    BaiduBosDownloader.this.listeners.remove(url);
                }
            }
        } finally {
            // Runs on every exit path, including success, errors and the early return, so a later
            // download call for the same key starts a new transfer.
            synchronized (lock) {
                downloading.put(url, false);
            }
        }
    }

    private GetObjectRequest buildRequest(final String url) {
        // 生成获取文件的请求
        GetObjectRequest request = new GetObjectRequest(BUCKET, url);
        request.setProgressCallback(new BosProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long progressInBytes, long totalBytes) {
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMaximumFractionDigits(2);
                float f = (float) progressInBytes / totalBytes * 100;
                nf.format(f);
            }
        });
        return request;
    }

    /**
     * Lazily created singleton; the synchronized method stops two threads from each building an
     * instance.
     */
    public static synchronized BaiduBosDownloader getInstance() {
        if (instance == null) {
            instance = new BaiduBosDownloader();
        }
        return instance;
    }

    /*
     * 获取用户头像的存储路径
     * */
    public static String headPortraitPath(int userId) {
        // For example, userId 42 yields "electronic_pad_assets/prod/user/42/head_portail.jpeg".
        String key = "electronic_pad_assets/prod/user/";
        return key + userId + "/" + "head_portail" + ".jpeg";
    }

    @Override
    protected File getTokenFile() {
        // One read-token file shared by all downloads; the uploader keeps a separate file per
        // bucket.
        return new File(CacheDirs.getBaiduTokenDir(), "baidutoken");
    }

    @Override
    protected Observable<BaiduToken> getTokenObservable() {
        return ApiRequestService.getInstance().getBaiduToken();
    }

    /**
     * 下载文件
     * @param url
     * @param toFile
     * @param listener
     */
    public void download(final String url, final File toFile, final DownloadListener listener) {
        // An existing file completes at once on the caller's thread, with no main-thread post,
        // before any lock or map is touched.
        if (toFile.exists()) {
            listener.onComplete();
            return;
        }
        synchronized (lock) {
            Boolean downloading = BaiduBosDownloader.this.downloading.get(url);
            // Joins a running transfer: the listener is appended and receives the same progress
            // and result as the first caller, and no second task is queued.
            if (downloading != null && downloading
                    == true) {
                List<DownloadListener> listeners = BaiduBosDownloader.this.listeners.get(url);
                if (listeners != null) {
                    listeners.add(listener);
                }
                return;
            } else {
                // First caller for this key. A fresh list replaces any list left over from an
                // earlier successful download.
                BaiduBosDownloader.this.downloading.put(url, true);
                List<DownloadListener> listeners = new ArrayList<>();
                listeners.add(listener);
                BaiduBosDownloader.this.listeners.put(url, listeners);
            }
        }
        // The blocking fetch runs off the caller's thread, and results come back through
        // postToMainThread.
        MyApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                downloadToFile(url, toFile);
            }
        });
    }


    /**
     * 获取bos下载对象
     *
     * @return
     */
    public BosObject getDownloadObject(String key) {
        // Blocks the calling thread. Neither the listener maps nor the duplicate-download tracking
        // apply here.
        Logger.debug("getDownloadBosObject  ");
        if (token == null || bosClient == null) {
            refreshToken();
        }
        try {
            GetObjectRequest request = buildRequest(key);
            // Reading the field once means the null check and the getObject call use the same
            // client, even if another thread rebuilds it in between.
            BosClient client = bosClient;
            // refreshToken can leave the client null when no token was obtained; the caller then
            // gets null.
            if (client == null) {
                return null;
            }
            retryCount = 1;
            return client.getObject(request);
        } catch (BceServiceException e) {
            Logger.warn("Error ErrorCode: " + e.getErrorCode());
            //若是文件Token过期错误，则重新获取token
            if (e.getErrorCode() != null && e.getErrorCode().equals("InvalidSessionToken")) {
                if (getTokenFile().exists()) {
                    getTokenFile().delete();
                }
                retryCount++;
                // Same two-attempt limit as downloadToFile, counted in the same retryCount field.
                if (retryCount > 2) {
                    retryCount = 1;
                    return null;
                }
                refreshToken();
                return getDownloadObject(key);
            } else if (e.getErrorCode() != null && e.getErrorCode().equals("NoSuchKey")) {
                // A missing key is rethrown so callers can tell it apart from other failures,
                // which all return null.
                throw e;
            }
            return null;
        } catch (BceClientException e) {
            Logger.warn("Error Message: " + e.getMessage());
            return null;
        }
    }
}
