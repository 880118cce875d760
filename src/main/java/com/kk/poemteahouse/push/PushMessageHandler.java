/*
 * Receives push messages of two kinds. Custom messages are logged as an hour-stamped analytics
 * event, parsed as JSON into PushMessageRet, and then either turned into in-app broadcasts or
 * forwarded to PushDispatcher. Notification messages are logged the same way. The base class shows
 * them only when the user has notifications on and DictUtils reports it is not quiet hours.
 */
package com.kk.poemteahouse.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.kk.poemteahouse.analytics.Analytics;
import com.kk.poemteahouse.net.netbean.PushMessageRet;
import com.kk.poemteahouse.provider.PreferenceStore;
import com.kk.poemteahouse.util.DictUtils;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Calendar;

public class PushMessageHandler extends UmengMessageHandler {

    /**
     * For type 1, each subtype maps to an in-app broadcast. A type 1 subtype not listed here is
     * dropped with no broadcast and no dispatch. Any other type, or a payload that does not parse,
     * goes to PushDispatcher.
     */
    @Override
    public void dealWithCustomMessage(Context context, UMessage msg) {
        // The base handling runs before any of the app's own routing, so it happens even when the
        // payload is empty.
        super.dealWithCustomMessage(context, msg);
        PushRecorder.recordPushTime(context, "umeng_push_custom_arrive");
        Log.i(PushRecorder.TAG, "dealWithCustomMessage  Content: " + msg.custom);
        if (!TextUtils.isEmpty(msg.custom)) {
            PushMessageRet pushMessage = null;
            try {
                // A fresh Gson is built for each message; a malformed payload throws
                // JsonParseException, which is caught below.
                pushMessage = new Gson().fromJson(msg.custom, PushMessageRet.class);
            } catch (JsonParseException e) {
                // Goes to PushDispatcher below, like a payload that parses to null.
            }
            if (pushMessage != null) {
                if (pushMessage.getType() == 1) {
                    if (pushMessage.getSubType() == 1 ||
                        pushMessage.getSubType() == 2 ||
                        pushMessage.getSubType() == 4 ||
                        pushMessage.getSubType() == 5 ||
                        pushMessage.getSubType() == 6 ||
                        pushMessage.getSubType() == 7 ||
                        pushMessage.getSubType() == 8) {
                        context.sendBroadcast(new Intent("com.kk.poemteahouse.action.broadcast_bbs_new_message"));
                    } else if (pushMessage.getSubType() == 3) {
                        context.sendBroadcast(new Intent("com.kk.poemteahouse.action.broadcast_bbs_user_with_authority"));
                    } else if (pushMessage.getSubType() == -3) {
                        context.sendBroadcast(new Intent("com.kk.poemteahouse.action.broadcast_bbs_user_without_authority"));
                    }
                } else {
                    PushDispatcher.dispatchMessage(context, msg.custom);
                }
            } else {
                PushDispatcher.dispatchMessage(context, msg.custom);
            }
        }
    }

    @Override
    public void dealWithNotificationMessage(Context context, UMessage uMessage) {
        Log.i(PushRecorder.TAG, "dealWithNotificationMessage");
        // The arrival is recorded before the checks, so suppressed notifications still count in
        // analytics.
        recordPushTime(context, "umeng_push_notification_time");
        boolean notificationEnabled = PreferenceStore.isNotificationEnabled(context);
        boolean quietHours = DictUtils.isQuietHours();
        // If either check fails the base method is skipped, so the notification is not shown and
        // nothing else here handles it.
        if (notificationEnabled && !quietHours) {
            super.dealWithNotificationMessage(context, uMessage);
        }
    }

    /**
     * Rounds the current local time down to the hour. Calendar.MONTH is zero-based, hence the +1,
     * and no field is zero-padded, so hour 9 of month index 2 gives "...-3-... 9:00:00".
     */
    private void recordPushTime(Context context, String eventKey) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        Analytics.logEvent(context, eventKey, "push_time_key",
                String.format("%d-%d-%d %d:00:00", year, month, day, hour));
    }

}
