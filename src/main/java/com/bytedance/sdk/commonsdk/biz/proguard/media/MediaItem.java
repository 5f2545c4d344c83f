/*
 * Plain mutable holder for a media entry's title, subtitle and Uri. All three start null, and the
 * setters store values as given, without checks.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.media;

import android.net.Uri;

public class MediaItem {
    private String title;
    private String subtitle;
    private Uri uri;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Uri getUri() {
        return uri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
