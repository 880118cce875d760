/*
 * Runs once per process before any activity. It stores the Application as the shared context and
 * initialises the Rong IM kit. It creates the IM event handler and copies the saved IM-active flag
 * into GroupChatState. It then attaches the two push handlers and registers a receiver for the
 * download action.
 */
package com.kk.poemteahouse;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Build;

import com.kk.poemteahouse.data.im.GroupChatState;
import com.kk.poemteahouse.download.DownloadHelper;
import com.kk.poemteahouse.download.DownloadReceiver;
import com.kk.poemteahouse.push.NotificationClickHandler;
import com.kk.poemteahouse.push.PushMessageHandler;
import com.kk.poemteahouse.rongim.ImEventHandler;
import com.kk.poemteahouse.util.AppContextHolder;
import com.kk.poemteahouse.util.SoundPrefs;

import com.umeng.message.PushAgent;

import io.rong.imkit.RongIM;

/**
 * The app's start: keeps the application context, starts the IM and its event handler, registers
 * the push handlers and the download receiver.
 */
public class PoemApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code reading AppContextHolder.appContext, such as QueryWorker when it
        // opens assets, finds a context.
        AppContextHolder.appContext = this;
        RongIM.init(this);
        ImEventHandler.getInstance(this);
        GroupChatState.hasImActivity = SoundPrefs.isImActive(this);
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setMessageHandler(new PushMessageHandler());
        pushAgent.setNotificationClickHandler(new NotificationClickHandler());
        IntentFilter download = new IntentFilter(DownloadHelper.ACTION_DOWNLOAD);
        // The overload that takes an export flag exists from Android 13; here it keeps the
        // download receiver closed to other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new DownloadReceiver(), download, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new DownloadReceiver(), download);
        }
    }
}
