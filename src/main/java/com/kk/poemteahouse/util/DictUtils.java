package com.kk.poemteahouse.util;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;

import com.kk.poemteahouse.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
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
    public static List<String> getAllowedHosts(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.allowed_hosts));
    }

    /** The dictionary app that shows a character's full entry, and the alternate one. */
    public static final String DICT_APP_PACKAGE = "com.kk.dict";
    public static final int DICT_APP_MIN_VERSION = 60;
    public static final String ALT_DICT_APP_PACKAGE = "com.kk.dict.lite";
    public static final int ALT_DICT_APP_MIN_VERSION = 10;

    /** Nine tenths of the screen's width. */
    public static int getDialogWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels * 9 / 10;
    }

    public static boolean isDictAppInstalled(Context context) {
        return versionCode(context, DICT_APP_PACKAGE) >= 0;
    }

    public static boolean isDictAppVersionSupported(Context context) {
        return versionCode(context, DICT_APP_PACKAGE) >= DICT_APP_MIN_VERSION;
    }

    public static void openInDictApp(Context context, String hanzi) {
        openApp(context, DICT_APP_PACKAGE, hanzi);
    }

    public static boolean isAltDictAppInstalled(Context context) {
        return versionCode(context, ALT_DICT_APP_PACKAGE) >= 0;
    }

    public static boolean isAltDictAppVersionSupported(Context context) {
        return versionCode(context, ALT_DICT_APP_PACKAGE) >= ALT_DICT_APP_MIN_VERSION;
    }

    public static void openInAltDictApp(Context context, String hanzi) {
        openApp(context, ALT_DICT_APP_PACKAGE, hanzi);
    }

    /** The installed version code of a package, -1 when it is not installed. */
    private static int versionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** Searches the app for the character (ACTION_SEARCH with SearchManager.QUERY). */
    private static void openApp(Context context, String packageName, String hanzi) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).setPackage(packageName)
                .putExtra(SearchManager.QUERY, hanzi).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
