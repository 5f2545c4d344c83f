package com.lordavia.electrodrumpad.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.lordavia.electrodrumpad.GenericFileProvider;
import com.lordavia.electrodrumpad.R;
import com.lordavia.minionscore.utils.Logger;

import java.io.File;

/**
 * Sharing through the platform share sheet. A channel whose app is installed gets the intent
 * addressed to that app; the intent always goes through the platform chooser.
 */
public final class ShareUtils {
    private static final String FILE_PROVIDER_AUTHORITY = "com.lordavia.electrodrumpad.minions.fileProvider";

    /**
     * Where to share: a named app, or OTHER for any app the user picks.
     */
    public enum ShareChannel {
        OTHER(null),
        FACEBOOK("com.facebook.katana"),
        YOUTUBE("com.google.android.youtube"),
        INSTAGRAM("com.instagram.android"),
        GOOGLE_PLUS("com.google.android.apps.plus"),
        WEIBO("com.sina.weibo");

        private final String packageName;

        ShareChannel(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    /**
     * What is shared; it gives the intent's MIME type.
     */
    public enum ShareType {
        IMAGE("image/*"),
        VIDEO("video/*"),
        AUDIO("audio/*"),
        APP("text/plain");

        private final String mimeType;

        ShareType(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    private ShareUtils() {
    }

    /**
     * Shares {@code text} and the file at {@code path} (a file path or a Uri string; null or empty
     * shares the text alone).
     *
     * @return true when the share sheet was opened
     */
    public static boolean share(Activity activity, ShareChannel channel, ShareType type, String text, String path) {
        Uri uri = null;
        if (!TextUtils.isEmpty(path)) {
            uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        }
        return share(activity, channel, type, null, text, uri);
    }

    /**
     * Shares {@code content} (with {@code title} as subject) and the item behind {@code uri}
     * (may be null).
     *
     * @return true when the share sheet was opened
     */
    public static boolean share(Activity activity, ShareChannel channel, ShareType type, String title,
                                String content, Uri uri) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri stream = toShareableUri(uri);
        intent.setType(stream == null ? "text/plain" : type.getMimeType());
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra(Intent.EXTRA_TEXT, content);
        }
        if (stream != null) {
            intent.putExtra(Intent.EXTRA_STREAM, stream);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (channel != null && channel.getPackageName() != null && isInstalled(activity, channel.getPackageName())) {
            intent.setPackage(channel.getPackageName());
        }
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.warn("share error.", e);
            return false;
        }
    }

    /**
     * A file Uri is turned into a content Uri of the app's FileProvider, so the receiving app can
     * read it; other Uris are kept.
     */
    private static Uri toShareableUri(Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri;
        }
        try {
            return GenericFileProvider.getFileUri(new File(uri.getPath()), FILE_PROVIDER_AUTHORITY);
        } catch (Exception e) {
            Logger.warn("share FileProvider error.", e);
            return uri;
        }
    }

    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
