/*
 * Keeps the IM token in a static field backed by private SharedPreferences, and falls back to
 * AppContextHolder's application context when given a null context.
 */
package com.kk.poemteahouse.rongim;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kk.poemteahouse.util.AppContextHolder;

public class ImTokenStore {

    private static final String SHARED_PREFS_NAME = "im_token_save";
    private static final String TOKEN_KEY = "im_token";

    /**
     * An empty value counts as not loaded, so after clearToken each getToken call reads the
     * preferences again.
     */
    private static String token = "";

    public static void saveToken(Context context, String token) {
        if (context == null) {
            context = AppContextHolder.appContext;
        }

        ImTokenStore.token = token;

        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(TOKEN_KEY, token);

        // apply writes asynchronously, but the static field is already updated, so reads in this
        // process see the new token at once.
        editor.apply();
    }

    public static String getToken(Context context) {
        if (context == null) {
            context = AppContextHolder.appContext;
        }

        if (TextUtils.isEmpty(token)) {
            SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_NAME,
                    Context.MODE_PRIVATE);
            token = settings.getString(TOKEN_KEY, "");
        }

        return token;
    }

    /**
     * Returns the field without reading preferences, so it stays empty until saveToken or getToken
     * has run in this process.
     */
    public static String getCachedToken() {
        return token;
    }

    public static void clearToken(Context context) {
        if (context == null) {
            context = AppContextHolder.appContext;
        }

        token = "";

        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(TOKEN_KEY, "");

        editor.apply();
    }

}
