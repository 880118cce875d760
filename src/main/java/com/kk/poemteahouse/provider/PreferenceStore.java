package com.kk.poemteahouse.provider;

import android.content.Context;
import android.preference.PreferenceManager;

/** The user's settings in the app's default SharedPreferences. */
public class PreferenceStore {

    public static final String KEY_NOTIFICATION_ENABLED = "notification_enabled";

    /** Whether push notifications may show; true unless the user turned them off. */
    public static boolean isNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_NOTIFICATION_ENABLED, true);
    }
}
