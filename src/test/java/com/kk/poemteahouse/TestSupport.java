/*
 * Helpers shared by the tests: a wait that drives the main looper, and a reset of static
 * singletons and shared state before the API server starts. startServer must run before the app
 * first reads the API address, because the address is passed only through a system property.
 */
package com.kk.poemteahouse;

import android.os.Looper;
import android.support.v4.util.LruCache;

import com.kk.poemteahouse.data.im.GroupChatState;
import com.kk.poemteahouse.net.RequestQueueHolder;
import com.kk.poemteahouse.view.FunnyTopicStore;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import io.rong.imlib.ImServer;
import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared test helpers. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Idles the main looper until the condition holds or ten seconds pass; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time; the looper idles before each check, so
        // queued work runs at least once even when the condition already holds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                // The condition is evaluated again here, so the return value reflects the state
                // after the last idle pass rather than the timeout.
                return condition.getAsBoolean();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the API server stand-in on a free port, points the app at it and clears the
     * singletons that Robolectric's shared class loader keeps from earlier tests.
     */
    public static ApiServer startServer() throws IOException {
        // State is cleared before the server starts, so no singleton keeps a queue or client aimed
        // at an earlier test's server.
        resetStatics();
        ApiServer server = new ApiServer();
        // start(0) has the system pick a port; its return value is joined into the base URL the
        // app reads.
        System.setProperty(RequestQueueHolder.API_PROPERTY, "http://127.0.0.1:" + server.start(0));
        return server;
    }

    public static void resetStatics() {
        ImServer.reset();
        setStatic("com.kk.poemteahouse.account.AccountManager", "instance", null);
        setStatic("com.kk.poemteahouse.net.RequestQueueHolder", "queue", null);
        setStatic("com.opensource.cache.CacheStore", "instance", null);
        setStatic("com.kk.poemteahouse.rongim.ImTokenStore", "token", "");
        setStatic("com.kk.poemteahouse.rongim.ImInfoCache", "cacheService", null);
        // These two caches are replaced with fresh empty caches of 500 and 50 entries rather than
        // nulled; the token becomes an empty string rather than null.
        setStatic("com.kk.poemteahouse.rongim.ImInfoCache", "userCache", new LruCache<>(500));
        setStatic("com.kk.poemteahouse.rongim.ImInfoCache", "groupCache", new LruCache<>(50));
        setStatic("com.kk.poemteahouse.rongim.ConnectionMonitor", "instance", null);
        setStatic("com.kk.poemteahouse.rongim.ImTokenManager", "instance", null);
        setStatic("com.kk.poemteahouse.rongim.ImEventHandler", "instance", null);
        setStatic("com.kk.poemteahouse.data.QueryWorker", "instance", null);
        setStatic("android.support.v4.content.LocalBroadcastManager", "mInstance", null);
        FunnyTopicStore.shared.clear();
        GroupChatState.hasImActivity = false;
        GroupChatState.groupJoinFlags.clear();
        GroupChatState.soundEnabled = true;
        GroupChatState.groupRoles.clear();
    }

    /**
     * Sets a static field by name, bypassing private access; any missing class or field becomes an
     * AssertionError, so a renamed field fails the test at once.
     */
    public static void setStatic(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
