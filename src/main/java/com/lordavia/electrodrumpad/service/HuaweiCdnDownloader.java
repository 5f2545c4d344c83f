/*
 * Downloads files over HTTP from a CDN whose URLs are signed with a private key, and builds such
 * signed URLs for callers. Each caller registers a listener per URL in lock-guarded maps. Only the
 * first caller for a URL starts a transfer, either on a three-thread pool (downloadAsync) or on
 * its own thread (download); later callers wait for the same result. Each transfer loads the key
 * from a cache file or the server, signs the URL, streams the body into a ".temp" file and renames
 * it. A 403 deletes the cached key and retries once. Results are posted to the main thread, where
 * listeners run under the lock and the URL's entries are cleared.
 */
package com.lordavia.electrodrumpad.service;

import androidx.annotation.Nullable;

import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.entity.http.HuaweiCDNKey;
import com.lordavia.electrodrumpad.service.BaiduBosService.DownloadListener;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HuaweiCdnDownloader {
    /**
     * Buffer size for both the HTTP input stream and the file output stream.
     */
    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * At most three downloadAsync transfers run at once; further ones wait in the queue.
     */
    private static ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static HuaweiCdnDownloader instance;
    private String baseUrl = System.getProperty("electrodrumpad.backend") != null ? System.getProperty("electrodrumpad.backend") + "/cdn" : "https://music-pad-data.example";
    /**
     * Set by loadKey and read by buildUrl. executeWithRetry clears it before fetching a
     * replacement.
     */
    private HuaweiCDNKey cdnKey;
    private final Object lock = new Object();
    /**
     * Listeners waiting on each URL; an entry is removed when completion or error is delivered.
     */
    private final Map<String, List<DownloadListener>> listeners = new HashMap<>();
    /**
     * True while a transfer for the URL is running; removed together with that URL's listener
     * list.
     */
    private final Map<String, Boolean> downloading = new HashMap<>();

    private HuaweiCdnDownloader() {

    }

    private void setKey(HuaweiCDNKey key) {
        this.cdnKey = key;
    }

    /**
     * Writes two hex digits per byte, zero-padding low values. For example, byte -1 becomes 255,
     * "ff", and byte 10 becomes "0a", so a 16-byte MD5 digest always yields 32 characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        // 把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }

    public static synchronized HuaweiCdnDownloader getInstance() {
        if (instance == null) {
            instance = new HuaweiCdnDownloader();
        }
        return instance;
    }

    /**
     * Returns an empty string if MD5 or UTF-8 is unavailable. The Java platform is required to
     * provide both, so in practice this returns the 32-character hex digest.
     */
    private static String md5(String value) {
        String result = "";
        try {
            byte[] input = value.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input);
            result = toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on whichever thread executes the task. A 200 streams the body byte by byte through the
     * buffered streams into the temp file and reports completion. A 403 throws, so
     * executeWithRetry can swap the key. Any other status or an IOException reports an error.
     */
    private boolean downloadFile(String url, File toFile) throws ForbiddenException {
        String requestUrl = buildUrl(url);
        HttpURLConnection urlConnection = null;
        BufferedOutputStream bufferedOutputStream = null;
        FileOutputStream outputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            // The final name appears only after the full body is written, so an interrupted
            // transfer never passes the exists checks in download and downloadAsync.
            File el = new File(toFile.getAbsoluteFile() + ".temp");
            outputStream = new FileOutputStream(el);
            urlConnection = (HttpURLConnection) new URL(requestUrl).openConnection();

            urlConnection.getContentLength();
            int responseCode = urlConnection.getResponseCode();
            Logger.debug("downloadToFile" + requestUrl + " responseCode: " + responseCode + ",responseMsg:" + urlConnection.getResponseMessage());
            if (responseCode == 200) {
                bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream(), BUFFER_SIZE);
                bufferedOutputStream = new BufferedOutputStream(outputStream, BUFFER_SIZE);

                int b;
                while ((b = bufferedInputStream.read()) != -1) {
                    bufferedOutputStream.write(b);
                }
                bufferedOutputStream.flush();
                el.renameTo(toFile);
                notifyComplete(url);
            } else if (responseCode == 403) {
                // Not caught here, so it escapes to executeWithRetry; the finally block still
                // closes the connection and streams.
                throw new ForbiddenException();
            } else {
                notifyError(url);
            }

        } catch (IOException e) {
            Logger.error("Error in downloadBitmap - " + e);
            notifyError(url);
        } finally {
            // 关闭输出流
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (final IOException ignored) {
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (final IOException ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (final IOException ignored) {
                }
            }
        }
        return false;
    }

    @Nullable
    private <E> E executeWithRetry(Task<E> task) throws Exception {
        try {
            loadKey();
            return task.run();
        } catch (ForbiddenException e) {
            if (getKeyFile().exists()) {
                getKeyFile().delete();
            }
            // One retry with a fresh key; a second 403 reaches the caller.
            try {
                cdnKey = null;
                loadKey();
                return task.run();
            } catch (Exception e1) {
                Logger.warn("reInitBosClient Error Message: " + e.getMessage());
                throw e;
            }
        }
    }

    /**
     * Turns any exception, including a second 403, into an error notification for the URL, which
     * also clears its listeners and downloading flag.
     */
    private void runTask(final String url, final Task task) {
        try {
            executeWithRetry(task);
        } catch (Exception e) {
            Logger.warn("execute error url: " + url, e);
            notifyError(url);
        }
    }

    /**
     * One unit of work run under executeWithRetry. It may throw ForbiddenException to request a
     * key refresh.
     */
    interface Task<E> {
        public E run() throws Exception;
    }

    private static class ForbiddenException extends Exception {
    }

    /**
     * Signs the path with the current second and with rand and uid fixed at "0". For example, with
     * time 1000 and path "/a.mp3", the hashed text is "/a.mp3-1000-0-0-" followed by the private
     * key. The result is baseUrl + "/a.mp3?auth_key=1000-0-0-" plus the 32-character hex MD5.
     * cdnKey must be loaded, or this throws NullPointerException.
     */
    private String buildUrl(String url) {
        long time = System.currentTimeMillis() / 1000;
        String rand = "0";
        String uid = "0";
        String sstring = time + "-" + rand + "-" + uid + "-";
        String md5hash = md5(
                url + "-" + sstring + cdnKey.getPrivateKey());
        String authKey = sstring + md5hash;
        return baseUrl + url + "?auth_key=" + authKey;
    }

    private Object downloadTask(String url, File toFile) throws Exception {
        return downloadFile(url, toFile);
    }

    /**
     * Posts to the main thread, where listeners run while the lock is held. Clearing both maps
     * lets the next request for the URL start a fresh transfer.
     */
    protected void notifyError(final String url) {
        MyApp.postToMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    List<DownloadListener> listeners = HuaweiCdnDownloader.this.listeners.get(url);
                    if (listeners != null) {
                        for (final DownloadListener listener : listeners) {
                            listener.onError();
                        }
                    }
                    HuaweiCdnDownloader.this.listeners.remove(url);
                    downloading.remove(url);
                }
            }
        });
    }

    /**
     * Leaves both maps untouched, since the transfer is still running.
     */
    protected void notifyProgress(final String url, final int progress) {
        MyApp.postToMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    List<DownloadListener> listeners = HuaweiCdnDownloader.this.listeners.get(url);
                    if (listeners != null) {
                        for (final DownloadListener listener : listeners) {
                            listener.onProgress(progress);
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds the listener to the URL's list, creating the list if needed and skipping a null
     * listener. Returns true when a transfer is already running, so the caller just returns.
     * Otherwise it marks the URL as downloading and returns false, and the caller must finish with
     * notifyComplete or notifyError.
     */
    protected boolean register(String url, DownloadListener listener) {
        synchronized (lock) {
            Boolean downloading = this.downloading.get(url);
            List<DownloadListener> lsits = this.listeners.get(url);
            if (lsits == null) {
                lsits = new ArrayList<>();
                listeners.put(url, lsits);
            }
            if (listener != null) {
                lsits.add(listener);
            }
            if (downloading != null && downloading) {
                return true;
            }
            this.downloading.put(url, true);
            return false;
        }
    }

    public void downloadAsync(final String url, final File toFile, final DownloadListener listener) {
        if (register(url, listener)) {
            return;
        }
        // Checked after registering, so notifyComplete both reaches this listener and clears the
        // downloading flag that register set.
        if (toFile.exists()) {
            notifyComplete(url);
            return;
        }
        // The transfer leaves the caller's thread; the outcome arrives on the main thread.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                runTask(url, new Task() {
                    @Override
                    public Object run() throws Exception {
                        return downloadFile(url, toFile);
                    }
                });
            }
        });
    }

    /**
     * 下载文件
     * @param url
     * @param toFile
     * @param listener
     */
    public void download(final String url, final File toFile, final DownloadListener listener) {
        // Same flow as downloadAsync, but key loading and the transfer run on the caller's thread,
        // which blocks until they finish.
        if (register(url, listener)) {
            return;
        }

        if (toFile.exists()) {
            notifyComplete(url);
            return;
        }
        runTask(url, new Task() {
            @Override
            public Object run() throws Exception {
                return downloadTask(url, toFile);
            }
        });
    }

    private String urlTask(String url) throws Exception {
        return buildUrl(url);
    }

    /**
     * 获取带鉴权参数的下载地址
     *
     * @return
     */
    @Nullable
    public String fetchUrl(final String url) throws Exception {
        // Only key loading and signing run here. Any failure propagates to the caller, and no
        // listeners are involved.
        return executeWithRetry(new Task<String>() {
            @Override
            public String run() throws Exception {
                return urlTask(url);
            }
        });
    }

    protected File getKeyFile() {
        String name = null;
        if (baseUrl.startsWith("https://")) {
            name = baseUrl.replace("https://", "");
        } else if (baseUrl.startsWith("http://")) {
            name = baseUrl.replace("http://", "");
        } else {
            throw new RuntimeException(" Note Support baseUrl:" + baseUrl);
        }
        name = name.replace("/", "_");
        return new File(FileUtils.getDir("HuaweiCDNKey"), name + "_" + "HuaweiCDNKey");
    }

    protected Observable<HuaweiCDNKey> getKeyObservable() {
        return ApiRequestService.getInstance().getHuaweiCdnKey(baseUrl);
    }

    /**
     * Synchronized so concurrent pool threads do not read and write the key file at the same time.
     * A cached key is used as is. Otherwise the server's key is written to the file and set when
     * onNext delivers it. Errors are only logged, leaving cdnKey as it was.
     */
    protected synchronized void loadKey() {
        HuaweiCDNKey huaweiCDNKey = (HuaweiCDNKey) FileUtils.readObject(getKeyFile().getAbsolutePath());
        if (huaweiCDNKey != null) {
            setKey(huaweiCDNKey);
        } else {
            Observable<HuaweiCDNKey> observable = getKeyObservable();
            observable.subscribe(new Observer<HuaweiCDNKey>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(HuaweiCDNKey cdnKey) {
                    Logger.debug("getBaiduToken onNext");
                    if (cdnKey != null) {
                        if (getKeyFile().exists()) {
                            getKeyFile().delete();
                        }
                        FileUtils.writeObject(cdnKey, getKeyFile().getAbsolutePath());
                        setKey(cdnKey);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Logger.debug("getBaiduToken onError:", e);
                }

                @Override
                public void onComplete() {
                    Logger.debug("getBaiduToken onComplete");
                }
            });
        }

    }

    /**
     * Runs listeners on the main thread under the lock, then clears the URL's entries. A later
     * request then starts anew, finds the file, and completes at once.
     */
    protected void notifyComplete(final String url) {
        MyApp.postToMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    List<DownloadListener> listeners = HuaweiCdnDownloader.this.listeners.get(url);
                    if (listeners != null) {
                        for (final DownloadListener listener : listeners) {
                            listener.onComplete();
                        }
                    }
                    HuaweiCdnDownloader.this.listeners.remove(url);
                    downloading.remove(url);
                }
            }
        });
    }

}
