/*
 * Builds the storage folders and file paths used by the audio engine. Most folders sit under
 * directories returned by FileUtils.getStorageDir. Decoded tracks go to AudioDecodedCache inside
 * recorderDir, recordings go to recordTemp, and decoder temp and video output each get their own
 * storage directory. getDecodedFilePath names a track's .pcm cache file from its path, URI or
 * sound id, in that order of preference.
 */
package com.lordavia.minionsaudioengine;

import android.content.Context;
import android.text.TextUtils;

import com.lordavia.minionscore.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AudioFileUtils {
    private final static String recorderDirName = "recorderDir";
    private static final String outputVideoDirName = "OutputVideo";
    private static final String decoderTempDirName = "DecoderProcessTemp";

    /**
     * mkdir creates only the last folder and its result is ignored. The method therefore relies on
     * getStorageDir returning an existing parent.
     */
    public static File getDecodedCacheDir(Context context) {
        File cacheDir = FileUtils.getStorageDir(context, recorderDirName);
        File wavFileCacheDir = new File(cacheDir, "AudioDecodedCache");
        if (!wavFileCacheDir.exists() || !wavFileCacheDir.isDirectory()) {
            wavFileCacheDir.mkdir();
        }
        return wavFileCacheDir;
    }

    /**
     * 获得音轨应该解码到的缓存文件路径
     */
    public static String getDecodedFilePath(com.bytedance.sdk.commonsdk.biz.proguard.sound.LatencyTracker checkTrack, Context context) {
        String dceodedCacheDir = getDecodedCacheDir(context).getAbsolutePath();

        // A non-empty file path takes priority. A URI is used only when there is no path, and a
        // sound id only when both are missing.
        if (!TextUtils.isEmpty(checkTrack.getPath())) {
            File srcFile = new File(checkTrack.getPath());
            // Files inside a Packet folder get a subfolder named after the folder above it. For
            // example, /x/Kit/Packet/a.wav has the parent /x/Kit/Packet, which becomes /x/Kit. The
            // subfolder is named Kit, so the result is AudioDecodedCache/Kit/a.wav.pcm.
            if (srcFile.getParent() != null && srcFile.getParent().contains("/Packet")) {
                File packetFile = new File(srcFile.getParent().replace("/Packet", ""));
                dceodedCacheDir = dceodedCacheDir + File.separator + packetFile.getName();
                File toBeDecodedFile = new File(dceodedCacheDir);
                if (!toBeDecodedFile.exists()) {
                    toBeDecodedFile.mkdir();
                }
            }

            // The full file name, including its extension, is kept, and .pcm is appended to it.
            // For example, a.wav becomes a.wav.pcm.
            return dceodedCacheDir + File.separator + srcFile.getName() + ".pcm";
        } else if (checkTrack.getUri() != null) {
            String resCacheDir = dceodedCacheDir + File.separator + "uriDecodeCache";
            // Takes the last segment of getUri()'s string split on the separator. For example,
            // ".../audio/12" gives uriDecodeCache/12.pcm. That folder is not created here.
            String[] uriSegments = checkTrack.getUri().toString().split(File.separator);
            String fileName = uriSegments[uriSegments.length - 1];
            return resCacheDir + File.separator + fileName + ".pcm";
        } else if (checkTrack.getSoundId() != -1) {
            // The name comes from getSoundId()'s value, so 5 gives resRawDecodeCache/5.pcm. That folder is
            // not created here.
            String rawCacheDir = dceodedCacheDir + File.separator + "resRawDecodeCache";
            return rawCacheDir + File.separator + checkTrack.getSoundId() + ".pcm";
        } else {

            // This is reached when the track has no path, no URI and a sound id of -1. Callers
            // must handle a null path.
            return null;
        }
    }

    /**
     * Reads the stream to its end in 8192-byte chunks and leaves it open. Because
     * BigInteger.toString(16) drops leading zeros, the hex string can be shorter than 32
     * characters.
     */
    private static String computeMd5(FileInputStream fis) throws NoSuchAlgorithmException, IOException {
        // Obtain a message digest object.
        MessageDigest md = MessageDigest.getInstance("MD5");

        // Calculate the digest for the given bytes.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = fis.read(buffer)) != -1) {
            md.update(buffer, 0, read);
        }
        byte[] md5sum = md.digest();
        BigInteger bigInt = new BigInteger(1, md5sum);
        String md5 = bigInt.toString(16);
        return md5;
    }

    public static File getDecoderTempDir(Context context) {
        return FileUtils.getStorageDir(context, decoderTempDirName);
    }

    /**
     * recordTemp is created under recorderDir in the same way as the decoded cache, with the mkdir
     * result ignored.
     */
    public static File getRecordTempDir(Context context) {
        File cacheDir = FileUtils.getStorageDir(context, recorderDirName);
        File recordTempDir = new File(cacheDir, "recordTemp");
        if (!recordTempDir.exists() || !recordTempDir.isDirectory()) {
            recordTempDir.mkdir();
        }
        return recordTempDir;
    }

    /**
     * 输出录音视频目录
     */
    public static File getOutputVideoDir(Context context) {
        return FileUtils.getStorageDir(context, outputVideoDirName);
    }

}
