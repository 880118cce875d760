package com.kk.poemteahouse;

import android.app.Application;

import com.kk.poemteahouse.util.AppContextHolder;

import io.rong.imkit.RongIM;

/**
 * The app's start: keeps the application context and starts the IM.
 */
public class PoemApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.appContext = this;
        RongIM.init(this);
    }
}
