/*
 * Feeds push messages through the push SDK's delivery entry point and inspects what the app did
 * with each one: the broadcast it sent, the notification it posted and what a click on that
 * notification starts. Custom messages are routed by the type and subtype in their JSON.
 * Notification messages are also gated by the local hour and by a notification preference. The
 * helpers clear recorded broadcasts and cancel posted notifications, so each check sees only the
 * latest delivery. The default time zone is moved to fake the local hour and is restored after
 * each test.
 */
package com.kk.poemteahouse.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.kk.poemteahouse.TestSupport;
import com.kk.poemteahouse.activity.EventActivity;
import com.kk.poemteahouse.activity.MainActivity;
import com.kk.poemteahouse.provider.PreferenceStore;
import com.umeng.message.PushServer;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String URL = "{\"url\":\"http://event.example/a\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Saved at construction so that restoreZone can undo localHour, which changes the process-wide
     * default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private String deliver(String custom, boolean isCustom) {
        UMessage m = new UMessage();
        m.custom = custom;
        // Earlier broadcasts are cleared, so the action returned belongs to this delivery; null
        // means none was sent.
        shadowApp.clearBroadcastIntents();
        PushServer.deliver(app, m, isCustom);
        return shadowApp.getBroadcastIntents().isEmpty() ? null : shadowApp.getBroadcastIntents().get(0).getAction();
    }

    /** The one notification posted (taken off), or null. */
    private Notification posted() {
        // Each delivery may post at most one notification, and cancelAll empties the manager so
        // the next call sees only new ones.
        assertTrue(shadowOf(nm).size() <= 1);
        Notification n = shadowOf(nm).size() == 0 ? null : shadowOf(nm).getAllNotifications().get(0);
        nm.cancelAll();
        return n;
    }

    /** Clicks the notification; returns what it started. */
    private Intent click() throws Exception {
        posted().contentIntent.send();
        TestSupport.waitFor(() -> true);
        return shadowApp.getNextStartedActivity();
    }

    /** Sets the default zone so that the local hour now is the given one. */
    private static void localHour(int hour) {
        // Whole hours since the epoch, taken modulo 24, give the current UTC hour.
        int utc = (int) (System.currentTimeMillis() / 3600000 % 24);
        // The offset is folded into -12..+11: for a wanted hour of 23 and a UTC hour of 5,
        // floorMod(30, 24) - 12 gives -6, so the zone is GMT-6 and the local hour is 5 - 6 + 24 =
        // 23.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", Math.floorMod(hour - utc + 12, 24) - 12)));
    }

    @Test
    public void customMessagesBroadcastOrNotify() {
        String action = "com.kk.poemteahouse.action.broadcast_bbs_";
        // Type 1 messages map their subtype to a broadcast, and subtypes 8, 3 and -3 each have
        // their own action.
        assertEquals(action + "new_message", deliver("{\"type\":1,\"subType\":8}", true));
        assertEquals(action + "user_with_authority", deliver("{\"type\":1,\"subType\":3}", true));
        assertEquals(action + "user_without_authority", deliver("{\"type\":1,\"subType\":-3}", true));
        // Subtype 9 has no action and posts no notification either.
        assertNull(deliver("{\"type\":1,\"subType\":9}", true));
        assertNull(posted());

        // Type 2 sends no broadcast but posts a notification titled from the payload; its click
        // opens the event screen with the url and from_splash set.
        assertNull(deliver("{\"type\":2,\"title\":\"诗会\",\"url\":\"http://event.example/a\"}", true));
        Notification n = posted();
        assertEquals("诗会", shadowOf(n).getContentTitle());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EventActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://event.example/a", open.getStringExtra("url"));
        assertTrue(open.getBooleanExtra("from_splash", false));
        // A payload of the JSON literal null still posts a notification, and that one opens the
        // main screen.
        deliver("null", true);
        assertEquals(MainActivity.class.getName(), shadowOf(posted().contentIntent).getSavedIntent().getComponent().getClassName());
        // Text that is not JSON becomes the notification's content text.
        deliver("今晚诗会", true);
        assertEquals("今晚诗会", shadowOf(posted()).getContentText());
    }

    @Test
    public void notificationShowsOutsideQuietHoursAndItsClickOpensThePayload() throws Exception {
        // A local hour of 23 falls in the quiet hours, so nothing is posted.
        localHour(23);
        deliver(URL, false);
        assertNull(posted());
        localHour(12);
        // At noon, the notification preference switched off still blocks the notification.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(PreferenceStore.KEY_NOTIFICATION_ENABLED, false).commit();
        deliver(URL, false);
        assertNull(posted());
        // Clearing the preferences brings back the default, under which the notification is
        // posted.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        deliver(URL, false);
        Intent opened = click();
        assertEquals(EventActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("from_splash", false));
        // A notification with an empty payload starts nothing when clicked.
        deliver("", false);
        assertNull(click());
        // By this point the clicks above have logged an open with the push time key.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("umeng_push_notification_open push_time_key=")));
        // Type 2 without a url falls back to the main screen.
        deliver("{\"type\":2}", false);
        assertEquals(MainActivity.class.getName(), click().getComponent().getClassName());
    }
}
