package com.kk.poemteahouse.rongim;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.kk.poemteahouse.TestSupport;
import com.kk.poemteahouse.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import server.ApiServer;

import static com.kk.poemteahouse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImConnectTest implements ImTokenManager.TokenListener {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> events = new ArrayList<>();
    private ApiServer server;
    private ImTokenManager manager;

    @Override
    public void onConnected() {
        events.add(0);
    }

    @Override
    public void onError(int errorCode) {
        events.add(errorCode);
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        manager = ImTokenManager.getInstance(context);
        manager.setListener(this);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedInUserFetchesATokenAndConnects() {
        manager.connect();
        ShadowLooper.idleMainLooper();
        assertTrue("signed out: nothing happens", events.isEmpty());
        assertEquals("", ImTokenStore.getToken(context));

        AccountManager.getInstance(context).login("u1", "李白");
        manager.connect();
        assertTrue(waitFor(() -> events.contains(0)));
        assertEquals(ConnectionStatus.CONNECTED, RongIM.getInstance().getCurrentConnectionStatus());
        assertFalse(ImTokenStore.getToken(context).isEmpty());
        assertEquals("李白", RongIM.getInstance().findUserInfo("u1").getName());
        assertEquals("http://img.example/img/portrait/u1.png",
                RongIM.getInstance().findUserInfo("u1").getPortraitUri().toString());
    }

    @Test
    public void refusedTokensAndRequestErrorsReportTheirCodes() {
        AccountManager.getInstance(context).login("u1", "李白");
        ImTokenStore.saveToken(context, "not-issued");
        manager.connect();
        assertTrue("a refused token is replaced by a new one", waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return events.contains(0);
        }));
        assertEquals(1, manager.retryCount);

        events.clear();
        RongIM.getInstance().logout();
        ImTokenStore.saveToken(context, "not-issued");
        manager.retryCount = 4;
        manager.connect();
        assertTrue(waitFor(() -> events.contains(-10001)));
        assertFalse(events.contains(0));

        events.clear();
        new TokenErrorListener(manager).onErrorResponse(new TimeoutError());
        new TokenErrorListener(manager).onErrorResponse(new NoConnectionError());
        assertEquals(List.of(-10003, -10002), events);

        events.clear();
        manager.retryCount = 0;
        ImTokenStore.clearToken(context);
        server.stop();
        manager.connect();
        assertTrue("a refused connection is no timeout", waitFor(() -> events.contains(-10002)));
        assertEquals(1, manager.retryCount);
    }
}
