/*
 * Stores the signed-in user's id, nickname and avatar path in a private SharedPreferences file,
 * and announces sign-in and sign-out as local broadcasts that MainActivity listens for. A
 * non-empty stored id is what counts as signed in. getCurrentUser rebuilds a UserAccount from the
 * three keys on each call, and logout wipes the whole file.
 */
package com.kk.poemteahouse.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

/**
 * Keeps the signed-in account in SharedPreferences. Sign-in itself is a stand-in (LoginActivity):
 * the user id and nickname are taken as given.
 */
public class AccountManager {

    public static final String ACTION_LOGIN_SUCCESS = "com.kk.poemteahouse.action.broadcast_bbs_login_success";
    public static final String ACTION_LOGOUT = "com.kk.poemteahouse.action.broadcast_bbs_logout";

    private static final String PREFS = "bbs_account";
    private static final String KEY_ID = "user_id";
    private static final String KEY_NAME = "nickname";
    private static final String KEY_AVATAR = "avatar";

    /**
     * Created on the first getInstance and held for the process; it keeps only the application
     * context, so no activity is held by it.
     */
    private static AccountManager instance;
    private final Context appContext;

    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context.getApplicationContext());
        }
        return instance;
    }

    private AccountManager(Context context) {
        appContext = context;
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(prefs().getString(KEY_ID, null));
    }

    /** The signed-in account, or null when signed out. */
    public UserAccount getCurrentUser() {
        SharedPreferences p = prefs();
        String id = p.getString(KEY_ID, null);
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return new UserAccount(id, p.getString(KEY_NAME, ""), p.getString(KEY_AVATAR, ""));
    }

    public void login(String userId, String nickname) {
        // The avatar path is derived from the id: id 42 stores portrait/42.png. commit writes
        // synchronously, so receivers of the broadcast below read the new values.
        prefs().edit().putString(KEY_ID, userId).putString(KEY_NAME, nickname)
                .putString(KEY_AVATAR, "portrait/" + userId + ".png").commit();
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(ACTION_LOGIN_SUCCESS));
    }

    public void logout() {
        // clear removes every key, so isLoggedIn turns false and getCurrentUser returns null.
        prefs().edit().clear().commit();
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(ACTION_LOGOUT));
    }
}
