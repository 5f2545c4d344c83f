package com.bytedance.sdk.commonsdk.biz.proguard.u5;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.bytedance.sdk.commonsdk.biz.proguard.config.AppBuildConfig;
import com.lordavia.minionscore.utils.Logger;

/**
 * The switches of the distribution channel (build flavour) the app runs as: whether ads are
 * shown, whether start-up asks for permissions, whether the short-drama tab may open, and the
 * name of the channel's ad configuration. e(flavor) selects the channel at start-up.
 */
public class a {
    private static a instance;
    private final String flavor;

    private a(String flavor) {
        this.flavor = flavor;
    }

    /** Selects the channel of the given build flavour. */
    public static synchronized void e(String flavor) {
        instance = new a(flavor);
    }

    /** The selected channel; the production flavour if none was selected. */
    public static synchronized a b() {
        if (instance == null) {
            instance = new a(AppBuildConfig.FLAVOR_MI_PROD);
        }
        return instance;
    }

    /** Name of the channel's ad configuration (the flavour name). */
    public String a() {
        return flavor;
    }

    /** Writes the channel and its switches to the log. */
    public void d() {
        Logger.debug("channel " + flavor + ": ads " + i() + "/" + q() + ", noAd " + m() + ", skipPermissions " + o());
    }

    /** Whether the channel shows ads of the ad SDKs. */
    public boolean i() {
        return true;
    }

    /** Whether the channel shows ads of its own ad configuration. */
    public boolean q() {
        return true;
    }

    /** Whether the channel is ad-free. */
    public boolean m() {
        return false;
    }

    /** Whether start-up skips asking for the phone and storage permissions. */
    public boolean o() {
        return false;
    }

    /** The three switches that force the short-drama tab off in this channel. */
    public boolean n() {
        return false;
    }

    public boolean r() {
        return false;
    }

    public boolean j() {
        return false;
    }

    /** Whether the short-drama tab is open when no online configuration says otherwise. */
    public boolean p() {
        return true;
    }

    /**
     * Opens the mail app with a message to address; the attachment is optional (null for none).
     * Without a mail app nothing happens but a log line.
     */
    public void G(Activity activity, String address, String subject, String body, Uri attachment) {
        Intent intent;
        if (attachment == null) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        } else {
            intent = new Intent(Intent.ACTION_SEND).setType("message/rfc822")
                    .putExtra(Intent.EXTRA_EMAIL, new String[]{address})
                    .putExtra(Intent.EXTRA_STREAM, attachment);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("no mail app", e);
        }
    }
}
