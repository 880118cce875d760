// Stand-in for the Umeng push SDK's client (not served): holds the app's handlers, posts
// notification messages and hands a click on one to the click handler.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.umeng.message.entity.UMessage;

public class PushAgent {

    private static final String ACTION_CLICK = "com.umeng.message.standin.NOTIFICATION_CLICK";
    private static final String CHANNEL = "umeng_push";
    private static PushAgent instance;

    private final Context context;
    private int nextId = 1;
    UmengMessageHandler messageHandler = new UmengMessageHandler();
    UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                UMessage msg = new UMessage();
                msg.message_id = intent.getStringExtra("message_id");
                msg.custom = intent.getStringExtra("custom");
                msg.title = intent.getStringExtra("title");
                msg.text = intent.getStringExtra("text");
                // Every click goes to dealWithCustomAction in this stub, whatever the message asks
                // to open. The Umeng SDK routes a click by the message's after-open action, and
                // only a custom action reaches dealWithCustomAction.
                clickHandler.dealWithCustomAction(c, msg);
            }
        }, new IntentFilter(ACTION_CLICK), Context.RECEIVER_NOT_EXPORTED);
    }

    /** One agent per application. */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    void postNotification(UMessage msg) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        int id = nextId++;
        Intent click = new Intent(ACTION_CLICK).setPackage(context.getPackageName())
                .putExtra("message_id", msg.message_id).putExtra("custom", msg.custom)
                .putExtra("title", msg.title).putExtra("text", msg.text);
        nm.notify(id, new Notification.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(msg.title).setContentText(msg.text).setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, click, PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
