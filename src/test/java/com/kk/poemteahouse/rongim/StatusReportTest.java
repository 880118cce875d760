/*
 * Checks when the heartbeat reporter sends a status to the API server, and how the connection
 * monitor starts, restarts and stops. Private fields are read by reflection to tell whether a
 * request queue or an executor exists at all. The status test first shows that nothing is sent
 * while signed out or offline, then restores the network and follows the status the server
 * records.
 */
package com.kk.poemteahouse.rongim;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kk.poemteahouse.TestSupport;
import com.kk.poemteahouse.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import server.ApiServer;

import static com.kk.poemteahouse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusReportTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        server.addUser("u1", "李白");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads a declared field, private ones included; the owner is null for a static field and the
     * instance otherwise.
     */
    private static Object staticField(String className, String name, Object owner) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void statusReachesTheServerOnlyWhenSignedInAndOnline() throws Exception {
        // Signed out, so this report must not send anything.
        HeartbeatReporter.reportStatus(context, ConnectionStatus.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes the device look offline for the report below.
        shadowOf(cm).setActiveNetworkInfo(null);
        AccountManager.getInstance(context).login("u1", "李白");
        HeartbeatReporter.reportOffline(context);
        // The queue field still being null shows that no request was ever queued.
        assertNull("no request while signed out or offline", staticField("com.kk.poemteahouse.net.RequestQueueHolder", "queue", null));

        shadowOf(cm).setActiveNetworkInfo(online);
        HeartbeatReporter.reportStatus(context, ConnectionStatus.CONNECTED);
        // A connected status is recorded as 2.
        assertTrue(waitFor(() -> Integer.valueOf(2).equals(server.getHeartbeat("u1"))));
        HeartbeatReporter.reportStatus(context, ConnectionStatus.CONNECTING);
        // Being kicked by another client is recorded as 1.
        HeartbeatReporter.reportStatus(context, ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        assertTrue(waitFor(() -> Integer.valueOf(1).equals(server.getHeartbeat("u1"))));
    }

    @Test
    public void monitorStartsRestartsAndStopsAsCommented() throws Exception {
        String name = ConnectionMonitor.class.getName();
        ConnectionMonitor monitor = ConnectionMonitor.getInstance(context);
        monitor.restart();
        assertNull("restart before start does nothing", staticField(name, "executor", monitor));
        // Starting the monitor creates the executor.
        monitor.start();
        Object first = staticField(name, "executor", monitor);
        // Restarting a running monitor replaces its executor with a new one.
        monitor.restart();
        assertNotNull(staticField(name, "executor", monitor));
        assertTrue(first != staticField(name, "executor", monitor));
        // Stopping the monitor drops the executor.
        monitor.stop();
        assertNull(staticField(name, "executor", monitor));
        // Once the monitor exists, the same instance is returned even for a null context.
        assertEquals(monitor, ConnectionMonitor.getInstance(null));
    }
}
