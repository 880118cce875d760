/*
 * Checks how the IM info cache resolves user and group info. It gives an immediate fallback first,
 * then the server's answer, which is also handed to the IM client, then a stored copy that
 * survives eviction of the memory caches. Both caches are emptied before each test, and the server
 * is seeded with one user and one group.
 */
package com.kk.poemteahouse.rongim;

import android.content.Context;

import com.kk.poemteahouse.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;
import server.ApiServer;

import static com.kk.poemteahouse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ImInfoCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The caches are static, so they are emptied to keep one test's results out of the next.
        ImInfoCache.userCache.evictAll();
        ImInfoCache.groupCache.evictAll();
        server.addUser("u1", "李白");
        server.addGroup("g1", "唐诗群", "u1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void userInfoComesFromTheServerThenMemoryThenDisk() {
        // The first lookup does not wait for the server, so it returns a placeholder whose name is
        // a single space.
        UserInfo placeholder = ImInfoCache.getUserInfo(context, "u1");
        assertEquals(" ", placeholder.getName());
        waitFor(() -> "李白".equals(ImInfoCache.getUserInfo(context, "u1").getName()));

        // The fetched info is also registered with the IM client.
        assertEquals("李白", RongIM.getInstance().findUserInfo("u1").getName());
        assertEquals("http://img.example/img/avatar/u1_s.png", ImInfoCache.getUserInfo(context, "u1").getPortraitUri().toString());
        // With memory evicted and the server emptied, the name can only come from the stored copy.
        ImInfoCache.userCache.evictAll();
        server.clear();
        assertEquals("李白", ImInfoCache.getUserInfo(context, "u1").getName());
        // An unknown id gets the same placeholder, and an empty id gets null.
        assertEquals(" ", ImInfoCache.getUserInfo(context, "nobody").getName());
        assertNull(ImInfoCache.getUserInfo(context, ""));
    }

    @Test
    public void groupInfoIsNullUntilTheServerAnswers() {
        // Unlike users, a group has no placeholder: its info is null until the server answers.
        assertNull(ImInfoCache.getGroupInfo(context, "g1"));
        waitFor(() -> ImInfoCache.getGroupInfo(context, "g1") != null);

        assertEquals("唐诗群", ImInfoCache.getGroupInfo(context, "g1").getName());
        assertEquals("唐诗群", RongIM.getInstance().findGroupInfo("g1").getName());
        ImInfoCache.groupCache.evictAll();
        server.clear();
        assertEquals("唐诗群", ImInfoCache.getGroupInfo(context, "g1").getName());
    }
}
