/*
 * The download state and the listener are static, so one download runs per process at a time:
 * startDownload while one runs returns with no callback at all, and setCallBack on any instance
 * replaces the listener that the running download reports to; progress and the final answer are
 * posted to the main thread in the order they arise.
 */
package com.maning.updatelibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for MNUpdateAPK's InstallUtils (com.maning.updatelibrary, published only in a
 * GitHub-build registry, not in Maven Central): downloads an APK on a background thread with
 * progress reported on the main thread, checks the "install unknown apps" permission, and hands an
 * APK to the system installer. Only the members the app calls.
 */
public class InstallUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean downloading;
    private static volatile boolean cancelled;
    private static DownloadCallBack downloadCallBack;

    private final Context context;
    private String apkUrl;
    private String apkPath;

    private InstallUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstallUtils with(Context context) {
        return new InstallUtils(context);
    }

    public InstallUtils setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public InstallUtils setApkPath(String apkPath) {
        this.apkPath = apkPath;
        return this;
    }

    public InstallUtils setCallBack(DownloadCallBack callBack) {
        downloadCallBack = callBack;
        return this;
    }

    /**
     * Replaces the listener of the download now running.
     */
    public static void setDownloadCallBack(DownloadCallBack callBack) {
        downloadCallBack = callBack;
    }

    public static boolean isDownloading() {
        return downloading;
    }

    /**
     * Stops the download now running; its listener hears cancle().
     */
    public static void cancleDownload() {
        cancelled = true;
    }

    /**
     * Downloads apkUrl to apkPath: onStart, onLoading(total, current) while bytes arrive, then
     * onComplete(path), onFail(e) or cancle().
     */
    public void startDownload() {
        if (downloading) return;
        downloading = true;
        cancelled = false;
        final String url = apkUrl;
        final String path = apkPath;
        post(new Runnable() {
            @Override
            public void run() {
                if (downloadCallBack != null) downloadCallBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(path);
                    if (file.getParentFile() != null) file.getParentFile().mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    final long total = connection.getContentLength();
                    long current = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            if (cancelled) break;
                            out.write(buffer, 0, read);
                            current += read;
                            final long done = current;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (downloadCallBack != null) downloadCallBack.onLoading(total > 0 ? total : done, done);
                                }
                            });
                        }
                    } finally {
                        connection.disconnect();
                    }
                    downloading = false;
                    if (cancelled) {
                        file.delete();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadCallBack != null) downloadCallBack.cancle();
                            }
                        });
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadCallBack != null) downloadCallBack.onComplete(path);
                            }
                        });
                    }
                } catch (final Exception e) {
                    downloading = false;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadCallBack != null) downloadCallBack.onFail(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Hands the APK to the system installer.
     */
    public static void installAPK(Activity activity, String path, InstallCallBack callBack) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            if (callBack != null) callBack.onSuccess();
        } catch (Exception e) {
            if (callBack != null) callBack.onFail(e);
        }
    }

    /**
     * Answers onGranted when the app may install packages, else onDenied.
     */
    public static void checkInstallPermission(Activity activity, InstallPermissionCallBack callBack) {
        boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || activity.getPackageManager().canRequestPackageInstalls();
        if (callBack == null) return;
        if (granted) {
            callBack.onGranted();
        } else {
            callBack.onDenied();
        }
    }

    /**
     * Opens the system page for the "install unknown apps" permission, then answers with the
     * permission as it stands.
     */
    public static void openInstallPermissionSetting(Activity activity, InstallPermissionCallBack callBack) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + activity.getPackageName())));
            } catch (Exception ignored) {
            }
        }
        checkInstallPermission(activity, callBack);
    }

    private static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public interface DownloadCallBack {
        void onStart();

        void onComplete(String path);

        void onLoading(long total, long current);

        void onFail(Exception e);

        void cancle();
    }

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    public interface InstallPermissionCallBack {
        void onGranted();

        void onDenied();
    }
}
