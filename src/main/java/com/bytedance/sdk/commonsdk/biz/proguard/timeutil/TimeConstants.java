/*
 * Collects time units in milliseconds, date and time pattern strings, and two numeric limits as
 * constants; the private constructor stops the class from being instantiated.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.timeutil;

public class TimeConstants {
    private TimeConstants() {

    }

    /**
     * 28,800,000 ms is eight hours.
     */
    public static final long TIMEZONE_OFFSET_MILLIS = 28800000L;

    public static final int MAX_RECORDS = 200;

    public static final long MILLIS_PER_SECOND = 1000;

    public static final String DATE_PATTERN = "yyyy-MM-dd";

    public static final String DATE_PATTERN_MONTH_DAY_CN = "M月dd日";

    public static final String DATE_PATTERN_CN = "yyyy年M月dd日";

    public static final String DATETIME_PATTERN_24H = "yyyy-MM-dd kk:mm:ss";

    public static final String DATETIME_PATTERN_12H = "yyyy-MM-dd hh:mm:ss";

    public static final String MONTH_DAY_TIME_PATTERN_CN = "M月dd日 kk:mm";

    public static final String DATETIME_PATTERN_CN_MINUTE = "yyyy年M月dd日 kk:mm";

    /**
     * The chain starts from a long, so every product is computed as a long. A day is 86,400,000
     * ms, and the year constant is 31,536,000,000 ms, which is beyond int range. A year of 365
     * days leaves out leap days.
     */
    public static final long MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60;

    public static final long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;

    public static final long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;

    public static final long MILLIS_PER_YEAR = MILLIS_PER_DAY * 365;
}
