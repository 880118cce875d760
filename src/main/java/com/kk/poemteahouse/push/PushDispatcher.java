/*
 * Turns a custom push payload into a posted notification, and a tap into an Intent. parse reads
 * the JSON with Gson into title, text and url. intentFor opens EventActivity when a url is present
 * and MainActivity otherwise. A payload that does not parse still posts a notification, with the
 * raw string as its text and the app name as its title.
 */
package com.kk.poemteahouse.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.kk.poemteahouse.R;
import com.kk.poemteahouse.activity.EventActivity;
import com.kk.poemteahouse.activity.MainActivity;

/**
 * Push payloads that no broadcast handles. A payload is JSON that may name a title, a text and a
 * url to open.
 */
public class PushDispatcher {

    private static final String CHANNEL = "push";

    /** Posts a notification for the payload; its click opens what the payload names. */
    public static void dispatchMessage(Context context, String custom) {
        // payload is null when custom is empty or does not parse as a JSON object, and each later
        // use checks for that.
        Payload payload = parse(custom);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8 a notification needs a channel. Creating a channel with an id that
        // already exists adds no second one, so calling this for every message keeps a single
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        String title = payload == null ? null : payload.title;
        // A parsed payload without text shows an empty body, while an unparsed payload shows the
        // raw custom string.
        builder.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
                .setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title)
                .setContentText(payload == null ? custom : payload.text)
                .setContentIntent(PendingIntent.getActivity(context, custom.hashCode(), intentFor(context, payload),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // custom.hashCode() is both the notification id and the PendingIntent request code. The
        // same payload therefore replaces its earlier notification, and FLAG_UPDATE_CURRENT
        // refreshes that intent's extras.
        nm.notify(custom.hashCode(), builder.build());
    }

    /** Opens the payload's url in EventActivity (back leads to MainActivity), else MainActivity. */
    public static void openFromNotification(Context context, String custom) {
        context.startActivity(intentFor(context, parse(custom)));
    }

    private static Intent intentFor(Context context, Payload payload) {
        Intent intent = new Intent(context, MainActivity.class);
        if (payload != null && !TextUtils.isEmpty(payload.url)) {
            intent = new Intent(context, EventActivity.class).putExtra(EventActivity.EXTRA_URL, payload.url)
                    .putExtra("from_splash", true);
        }
        // NEW_TASK is required because the Context may be a receiver or a service rather than an
        // Activity.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static Payload parse(String custom) {
        try {
            // Gson ignores unknown keys and leaves missing ones null. Malformed JSON throws a
            // JsonParseException, which is caught here.
            return new Gson().fromJson(custom, Payload.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static class Payload {
        String title;
        String text;
        String url;
    }
}
