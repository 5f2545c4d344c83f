package com.bytedance.sdk.commonsdk.biz.proguard.h6;

import com.bytedance.sdk.commonsdk.biz.proguard.timeutil.TimeConstants;
import com.lordavia.minionscore.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers: server timestamps ("yyyy-MM-dd HH:mm:ss") and playback durations.
 */
public final class h {

    private h() {
    }

    /**
     * Parses a server timestamp. A null or unreadable value gives the epoch (1970), so it sorts
     * before every real time.
     */
    public static Date a(String time) {
        if (time == null) {
            return new Date(0);
        }
        try {
            return new SimpleDateFormat(TimeConstants.DATETIME_PATTERN_24H, Locale.US).parse(time);
        } catch (ParseException e) {
            Logger.warn("date parse error: " + time, e);
            return new Date(0);
        }
    }

    /**
     * Re-formats a server timestamp for display ("yyyy年M月dd日 kk:mm"); an unreadable value is
     * returned as it is.
     */
    public static String d(String time) {
        if (time == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(TimeConstants.DATETIME_PATTERN_24H, Locale.US).parse(time);
            return new SimpleDateFormat(TimeConstants.DATETIME_PATTERN_CN_MINUTE, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    /** Formats a duration in milliseconds as mm:ss (minutes are not capped at 59). */
    public static String f(long millis) {
        long seconds = Math.max(0, millis) / TimeConstants.MILLIS_PER_SECOND;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
