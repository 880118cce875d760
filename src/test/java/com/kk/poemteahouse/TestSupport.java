package com.kk.poemteahouse;

import android.os.Looper;

import com.kk.poemteahouse.net.RequestQueueHolder;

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

    /** Idles the main looper until the condition holds or five seconds pass; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return condition.getAsBoolean();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the API server stand-in on a free port, points the app at it and clears the
     * singletons that Robolectric's shared class loader keeps from earlier tests.
     */
    public static ApiServer startServer() throws IOException {
        resetStatics();
        ApiServer server = new ApiServer();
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
        setStatic("com.kk.poemteahouse.rongim.ConnectionMonitor", "instance", null);
        com.kk.poemteahouse.view.FunnyTopicStore.shared.clear();
        setStatic("com.kk.poemteahouse.rongim.ImTokenManager", "instance", null);
        setStatic("com.kk.poemteahouse.rongim.ImEventHandler", "instance", null);
        com.kk.poemteahouse.data.im.GroupChatState.hasImActivity = false;
        com.kk.poemteahouse.data.im.GroupChatState.groupJoinFlags.clear();
        setStatic("com.kk.poemteahouse.data.im.GroupChatState", "soundEnabled", true);
        setStatic("com.kk.poemteahouse.data.im.GroupChatState", "groupRoles", new java.util.HashMap<String, Integer>());
        setStatic("android.support.v4.content.LocalBroadcastManager", "mInstance", null);
        setStatic("com.kk.poemteahouse.data.QueryWorker", "instance", null);
    }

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
