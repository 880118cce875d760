package com.kk.poemteahouse.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Events and errors of the app. The analytics service is not rebuilt: they go to the Android log.
 */
public class Analytics {

    public static final String TAG = "Analytics";

    public static void logEvent(Context context, String key) {
        Log.i(TAG, key);
    }

    public static void logEvent(Context context, String key, String name, String value) {
        Log.i(TAG, key + " " + name + "=" + value);
    }

    public static void reportError(String where, String what) {
        Log.e(TAG, where + " " + what);
    }
}
