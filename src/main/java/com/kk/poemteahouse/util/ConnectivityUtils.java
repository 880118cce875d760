package com.kk.poemteahouse.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The display setting for Chinese text: the boolean "traditional_chinese" in the app's default
 * SharedPreferences, false unless set.
 */
public class ConnectivityUtils {
    private static final String KEY_TRADITIONAL_CHINESE = "traditional_chinese";

    public static boolean useTraditionalChinese(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_TRADITIONAL_CHINESE, false);
    }
}
