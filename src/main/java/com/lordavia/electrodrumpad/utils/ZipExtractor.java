/*
 * Extracts a zip archive into a destination directory, reading it from an app asset, from a file
 * under external storage, or over HTTP from a URL that the CDN downloader supplies, and streaming
 * its entries through ZipInputStream while reporting percentage progress to a TaskCallback. unzip
 * and unzipChecked share the same source dispatch, path check, copy loop and progress arithmetic.
 * They differ only in how a failure to close the source stream is caught. unzipPacket wraps
 * unzipChecked and keeps the packet in the static activePackets list while it runs, unzipLightKit
 * wraps unzip and deletes destPath on failure, and unzipQuietly swallows failures.
 * isLightKitDownloaded treats any file in the kit's cache directory as proof of download.
 */
package com.lordavia.electrodrumpad.utils;

import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.util.Log;

import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.entity.LightKitBean;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.service.HuaweiCdnDownloader;
import com.lordavia.minionsaudioengine.TaskCallback;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    public static final String TAG = "ZIPTEST";

    /**
     * Packets whose extraction is running in unzipPacket; each is added before extraction starts
     * and removed in a finally block, so it leaves the list whether extraction succeeds or throws.
     */
    public static List<SoundPacketBase> activePackets = new ArrayList<>();

    public static List<LightKitBean> lightKits = new ArrayList<>();

    /**
     * Throws on an entry that resolves outside destPath, on any read or write error, or on a close
     * failure; callback gets onProgress(100) and onSuccess only after every entry was written, and
     * nothing here reports a failure to it.
     */
    public static void unzip(String srcPath, String destPath, TaskCallback callback) throws Exception {
        InputStream is = null;
        ZipInputStream zipIs = null;
        AssetFileDescriptor assetRes = null;
        long total = 0L;

        try {

            // Asset paths are opened through an AssetFileDescriptor so that total is the asset's
            // byte length; the prefix is stripped first because AssetManager takes a path relative
            // to the assets root.
            if (srcPath.startsWith("file:///android_asset/")) {
                srcPath = srcPath.replace("file:///android_asset/", "");
                assetRes = MyApp.getContext().getAssets().openFd(srcPath);
                total = assetRes.getLength();
                is = assetRes.createInputStream();
            } else if (srcPath.startsWith("locality:///")) {
                srcPath = srcPath.replace("locality:///", "");
                String assetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/electrodrumpadmusic/" + srcPath;
                File file = new File(assetPath);
                total = file.length();
                is = new FileInputStream(file);
            } else {
                // Any other srcPath is passed to fetchUrl and the result is read over HTTP;
                // getContentLength gives -1 when the server sends no length, which leaves total
                // non-positive and suppresses all intermediate progress.
                String url = HuaweiCdnDownloader.getInstance().fetchUrl(srcPath);
                URL length = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) length.openConnection();
                total = urlConnection.getContentLength();
                is = urlConnection.getInputStream();
            }

            zipIs = new ZipInputStream(is);
            int oldProgress = 0;

            ZipEntry zipEntry;
            while ((zipEntry = zipIs.getNextEntry()) != null) {
                // Refuse entries that would resolve outside the target directory
                File entryTarget = new File(destPath + File.separator + zipEntry.getName());
                // The separator is appended so that a sibling directory fails the prefix test,
                // e.g. destPath "/a/b" with entry "../b2/x" (canonical "/a/b2/x"); an entry
                // resolving to destPath itself fails as well.
                String destRoot = new File(destPath).getCanonicalPath() + File.separator;
                if (!entryTarget.getCanonicalPath().startsWith(destRoot)) {
                    throw new IOException("Zip entry outside target dir: " + zipEntry.getName());
                }

                String out;
                if (zipEntry.isDirectory()) {
                    out = zipEntry.getName();
                    // Directory entry names end in "/", and that last character is dropped before
                    // mkdirs; mkdirs is harmless when the directory already exists.
                    out = out.substring(0, out.length() - 1);
                    File file = new File(destPath + File.separator + out);
                    file.mkdirs();
                } else {
                    Log.d(TAG, destPath + File.separator + zipEntry.getName());
                    out = destPath + File.separator + zipEntry.getName();
                    File out1 = new File(out);
                    // Parent directories are created here because a file entry can arrive without
                    // a preceding directory entry for its folder.
                    if (!out1.exists()) {
                        Log.d(TAG, "Create the file:" + destPath + File.separator + zipEntry.getName());
                        File bos = out1.getParentFile();
                        if (bos != null) {
                            bos.mkdirs();
                        }

                        out1.createNewFile();
                    }

                    FileOutputStream bos1 = null;
                    try {
                        // FileOutputStream truncates an existing file, so a file already present
                        // at this path is overwritten rather than appended to.
                        bos1 = new FileOutputStream(out1);
                        byte[] t1 = new byte[1024];

                        int t2;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so this loop copies exactly one entry.
                        while ((t2 = zipIs.read(t1)) != -1) {
                            bos1.write(t1, 0, t2);
                            bos1.flush();
                        }
                    } finally {
                        try {
                            if (bos1 != null) {
                                bos1.close();
                            }
                        } catch (IOException closeError) {
                            // A close failure is only logged, so extraction moves on to the next
                            // entry.
                            Logger.warn(" out.close() error.", closeError);
                        }

                    }
                }

                long compressedSize = zipEntry.getCompressedSize();
                // Each entry adds its compressed size as a percentage of the archive length to the
                // running total, e.g. total 2000 with entries of 500 and 300 bytes gives 25, then
                // 25+15=40. An entry under 1% adds 0, so no callback fires and its share is not
                // carried forward.
                if (compressedSize > 0L && callback != null && total > 0L) {
                    int t = (int) (compressedSize * 100L / total);
                    t += oldProgress;
                    if (oldProgress != t) {
                        Logger.debug("unzip progress:" + t);
                        oldProgress = t;
                        callback.onProgress(t);
                    }
                }
            }
            if (callback != null) {
                // Sent after the loop whatever the running total reached, since integer division
                // can leave it below 100.
                callback.onProgress(100);
                callback.onSuccess();
            }
        } finally {
            // Each close is attempted even if an earlier one failed; only the last close failure
            // is kept, and throwing it from finally replaces any exception already leaving the try
            // block.
            IOException ioException = null;
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e6) {
                ioException = e6;
            }
            try {
                if (assetRes != null) {
                    assetRes.close();
                }
            } catch (IOException e6) {
                ioException = e6;
            }
            try {
                if (zipIs != null) {
                    zipIs.close();
                }
            } catch (IOException e6) {
                ioException = e6;
            }
            if (ioException != null) {
                throw ioException;
            }
        }
    }

    /**
     * When not null, the packet is in activePackets only while unzipChecked runs, and it is
     * removed even if extraction throws.
     */
    public static void unzipPacket(SoundPacketBase packet, String srcPath, String destPath, TaskCallback callback) throws Exception {
        if (packet != null) {
            activePackets.add(packet);
        }

        try {
            unzipChecked(srcPath, destPath, callback);
        } finally {
            if (packet != null) {
                activePackets.remove(packet);
            }
        }
    }

    /**
     * Same steps and callback rules as unzip; only the handling of the first close in the finally
     * block differs.
     */
    public static void unzipChecked(String srcPath, String destPath, TaskCallback callback) throws Exception {
        InputStream is = null;
        ZipInputStream zipIs = null;
        AssetFileDescriptor assetRes = null;

        long total = 0L;
        try {

            if (srcPath.startsWith("file:///android_asset/")) {
                srcPath = srcPath.replace("file:///android_asset/", "");
                assetRes = MyApp.getContext().getAssets().openFd(srcPath);
                total = assetRes.getLength();
                is = assetRes.createInputStream();
            } else if (srcPath.startsWith("locality:///")) {
                srcPath = srcPath.replace("locality:///", "");
                String assetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/electrodrumpadmusic/" + srcPath;
                File file = new File(assetPath);
                total = file.length();
                is = new FileInputStream(file);
            } else {
                String url = HuaweiCdnDownloader.getInstance().fetchUrl(srcPath);
                URL length = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) length.openConnection();
                total = (long) urlConnection.getContentLength();
                is = urlConnection.getInputStream();
            }

            zipIs = new ZipInputStream(is);
            int oldProgress = 0;

            ZipEntry zipEntry;
            while ((zipEntry = zipIs.getNextEntry()) != null) {
                // Refuse entries that would resolve outside the target directory
                File entryTarget = new File(destPath + File.separator + zipEntry.getName());
                String destRoot = new File(destPath).getCanonicalPath() + File.separator;
                if (!entryTarget.getCanonicalPath().startsWith(destRoot)) {
                    throw new IOException("Zip entry outside target dir: " + zipEntry.getName());
                }

                String out;
                if (zipEntry.isDirectory()) {
                    out = zipEntry.getName();
                    out = out.substring(0, out.length() - 1);
                    File file = new File(destPath + File.separator + out);
                    file.mkdirs();
                } else {
                    Log.d(TAG, destPath + File.separator + zipEntry.getName());
                    out = destPath + File.separator + zipEntry.getName();
                    File out1 = new File(out);
                    if (!out1.exists()) {
                        Log.d(TAG, "Create the file:" + destPath + File.separator + zipEntry.getName());
                        File bos = out1.getParentFile();
                        if (bos != null) {
                            bos.mkdirs();
                        }

                        out1.createNewFile();
                    }

                    FileOutputStream bos1 = null;
                    try {
                        bos1 = new FileOutputStream(out1);
                        byte[] t1 = new byte[1024];

                        int t2;
                        while ((t2 = zipIs.read(t1)) != -1) {
                            bos1.write(t1, 0, t2);
                            bos1.flush();
                        }
                    } finally {
                        try {
                            if (bos1 != null) {
                                bos1.close();
                            }
                        } catch (IOException closeError) {
                            Logger.warn(" out.close() error.", closeError);
                        }

                    }
                }

                long compressedSize = zipEntry.getCompressedSize();
                if (compressedSize > 0L && callback != null && total > 0L) {
                    int t = (int) (compressedSize * 100L / total);
                    t += oldProgress;
                    if (oldProgress != t) {
                        Logger.debug("unzip progress:" + t);
                        oldProgress = t;
                        callback.onProgress(t);
                    }
                }
            }
            if (callback != null) {
                callback.onProgress(100);
                callback.onSuccess();
            }
        } finally {
            IOException ioException = null;
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable t) {
                // Any Throwable from closing the source stream, unchecked ones included, becomes
                // an IOException that carries only its message.
                ioException = new IOException(t.getMessage());
            }
            try {
                if (assetRes != null) {
                    assetRes.close();
                }
            } catch (IOException t) {
                ioException = t;
            }
            try {
                if (zipIs != null) {
                    zipIs.close();
                }
            } catch (IOException t) {
                ioException = t;
            }
            if (ioException != null) {
                throw ioException;
            }
        }
    }

    /**
     * Failures are printed, the files already extracted deleted, and the failure rethrown to the
     * caller. bean must not be null.
     */
    public static void unzipLightKit(LightKitBean bean, String destPath, TaskCallback callback) throws Exception {
        try {
            // packet_url goes through unzip's prefix dispatch, so it may name an asset, a local
            // file under external storage, or a path resolved by the CDN downloader.
            unzip(bean.getPacket_url(), destPath, callback);
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.delete(destPath);
            throw e;
        }
    }

    /**
     * Every Exception is printed and dropped, so on failure the caller sees no throw and the
     * callback gets no onSuccess; a partly extracted destPath is left in place.
     */
    public static void unzipQuietly(String srcPath, String destPath, TaskCallback callback) throws Exception {
        try {
            unzipChecked(srcPath, destPath, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 可能存在断网下载的话这个方法误判！！
     */
    public static boolean isLightKitDownloaded(LightKitBean kitBean) {
        // A missing directory (null) or an empty one counts as not downloaded. Any file at all
        // counts as downloaded; a failed extraction has deleted its files in unzipLightKit.
        long id = kitBean.getId();
        File dir = CacheDirs.getLightDir(id, false);
        if (dir == null) {
            return false;
        } else {
            // listFiles returns null when the path is not a directory or cannot be read, and that
            // case is reported as not downloaded.
            File[] files = dir.listFiles();
            return files != null && files.length != 0;
        }
    }
}
