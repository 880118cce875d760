package com.kk.poemteahouse.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DictUtils {

    /** Push notifications stay silent from this hour until QUIET_END. */
    private static final int QUIET_START = 22;
    private static final int QUIET_END = 8;

    /** The MD5 digest of the bytes as lower-case hex, used as a cache key. */
    public static String hash(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The day of a time in milliseconds, as yyyy-MM-dd. */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /** A time in milliseconds: the hour and minute when it is today, else the date. */
    public static String formatTime(long time, Context context) {
        if (DateUtils.isToday(time)) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
        }
        return formatDate(time);
    }

    public static boolean isQuietHours() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= QUIET_START || hour < QUIET_END;
    }

    /** The hosts the event page may load from. */
    public static java.util.List<String> getBlockedHosts(Context context) {
        return java.util.Arrays.asList(context.getResources().getStringArray(com.kk.poemteahouse.R.array.blocked_hosts));
    }
}
