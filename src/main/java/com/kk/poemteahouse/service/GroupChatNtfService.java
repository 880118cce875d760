/*
 * Each start hands one group's notification setting to the IM and counts the requests still
 * awaiting an answer. Success and error both count as answered. When the count falls back to zero,
 * the service broadcasts and stops itself.
 */
package com.kk.poemteahouse.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Sets one group's IM notification status per start (extras bbs_param_group_id,
 * bbs_param_group_chat_ntf_flag: true notifies). When the last pending group is done, sends
 * broadcast_group_chat_ntf_finish once and stops.
 */
public class GroupChatNtfService extends Service {

    private int pending;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored without touching the count.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // Counted before the request is sent, so its answer always finds it counted.
        pending++;
        // A missing flag extra means notify.
        Conversation.ConversationNotificationStatus status = intent.getBooleanExtra("bbs_param_group_chat_ntf_flag", true)
                ? Conversation.ConversationNotificationStatus.NOTIFY
                : Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP,
                intent.getStringExtra("bbs_param_group_id"), status,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus s) {
                        done();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        done();
                    }
                });
        return START_NOT_STICKY;
    }

    private void done() {
        // Example: two starts make pending 2; the first answer leaves 1, and the second reaches 0,
        // broadcasting once and stopping. A start after that counts from zero again.
        if (--pending == 0) {
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .sendBroadcast(new Intent("broadcast_group_chat_ntf_finish"));
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
