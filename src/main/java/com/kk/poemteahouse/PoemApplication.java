package com.kk.poemteahouse;

import android.app.Application;

import com.kk.poemteahouse.data.im.GroupChatState;
import com.kk.poemteahouse.rongim.ImEventHandler;
import com.kk.poemteahouse.util.AppContextHolder;
import com.kk.poemteahouse.util.SoundPrefs;

import io.rong.imkit.RongIM;

/**
 * The app's start: keeps the application context, starts the IM and its event handler.
 */
public class PoemApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.appContext = this;
        RongIM.init(this);
        ImEventHandler.getInstance(this);
        GroupChatState.hasImActivity = SoundPrefs.isImActive(this);
    }
}
