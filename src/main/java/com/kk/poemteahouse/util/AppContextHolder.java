package com.kk.poemteahouse.util;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. Set by the Application.
 */
public class AppContextHolder {

    public static Context appContext;
}
