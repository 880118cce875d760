package com.kk.poemteahouse.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Group chat settings kept in the app's default SharedPreferences: whether group chat sound is on
 * ("group_chat_sound_enabled", true unless set) and whether the user has ever sent or received an
 * IM message ("im_active", false unless set; GroupChatState.hasImActivity in memory).
 */
public class SoundPrefs {
    private static final String KEY_SOUND_ENABLED = "group_chat_sound_enabled";
    private static final String KEY_IM_ACTIVE = "im_active";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void markImActive(Context context) {
        prefs(context).edit().putBoolean(KEY_IM_ACTIVE, true).apply();
    }

    /**
     * Read at the app's start to restore GroupChatState.hasImActivity.
     */
    public static boolean isImActive(Context context) {
        return prefs(context).getBoolean(KEY_IM_ACTIVE, false);
    }

    public static boolean isSoundEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SOUND_ENABLED, true);
    }

    public static void setSoundEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_SOUND_ENABLED, enabled).apply();
    }
}
