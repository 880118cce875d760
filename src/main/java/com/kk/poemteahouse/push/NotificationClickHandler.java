/*
 * Handles taps on push notifications that carry a custom action: after the base class runs, it
 * logs an hour-stamped analytics event and hands a non-empty custom payload to PushDispatcher.
 */
package com.kk.poemteahouse.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class NotificationClickHandler extends UmengNotificationClickHandler {

    @Override
    public void dealWithCustomAction(Context context, UMessage uMessage) {
        super.dealWithCustomAction(context, uMessage);
        PushRecorder.recordPushTime(context, "umeng_push_notification_open");
        Log.i(PushRecorder.TAG, "dealWithCustomAction: " + uMessage.message_id + "  Content: " + uMessage.custom);
        // An empty payload stops here, after only the event and the log line.
        if (!TextUtils.isEmpty(uMessage.custom)) {
            PushDispatcher.openFromNotification(context, uMessage.custom);
        }
    }

}
