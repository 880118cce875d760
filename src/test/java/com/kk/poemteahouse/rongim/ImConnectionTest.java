/*
 * Exercises the IM side of the app against a local API server and a fake IM server. It covers
 * fetching and storing a token on sign-in, the error codes reported when connecting fails, what
 * received messages do to the main screen and group state, and where clicks in the IM UI lead. The
 * test class registers itself as the token manager's listener and records 0 for each successful
 * connection and the code of each error in one list, so tests assert on the order and content of
 * that list. Each test starts the server and the main activity first, and signs in only when it
 * needs a connection.
 */
package com.kk.poemteahouse.rongim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.android.volley.TimeoutError;
import com.kk.poemteahouse.R;
import com.kk.poemteahouse.TestSupport;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.activity.MainActivity;
import com.kk.poemteahouse.data.im.GroupChatState;
import com.kk.poemteahouse.net.RequestQueueHolder;
import com.kk.poemteahouse.net.netbean.Group;
import com.kk.poemteahouse.rongim.message.RongIMApproveGroupMessage;
import com.kk.poemteahouse.rongim.message.RongIMKickGroupMessage;
import com.kk.poemteahouse.rongim.message.RongIMSystemMessage;
import com.kk.poemteahouse.util.SoundPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.ImServer;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import server.ApiServer;

import static com.kk.poemteahouse.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImConnectionTest implements ImTokenManager.TokenListener {

    /**
     * Connection outcomes in arrival order: 0 for a connection, the error code otherwise.
     */
    private final List<Integer> events = new ArrayList<>();
    private ApiServer server;
    private MainActivity main;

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
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The manager is a shared instance, so the listener is set again for each test's activity.
        ImTokenManager.getInstance(main).setListener(this);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signIn() {
        AccountManager.getInstance(main).login("u1", "李白");
        // Returns only after the IM client reports that it is connected.
        assertTrue(waitFor(() -> RongIM.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void signInFetchesATokenAndConnects() {
        // Running the main looper's pending work while signed out shows that no connect is
        // attempted without an account.
        ShadowLooper.idleMainLooper();
        assertTrue("signed out: nothing happens", events.isEmpty());
        signIn();
        // Exactly one connection and no error.
        assertEquals(List.of(0), events);
        assertFalse(ImTokenStore.getToken(main).isEmpty());
        UserInfo self = RongIM.getInstance().findUserInfo("u1");
        assertEquals("李白", self.getName());
        // The signed-in user's info is registered with the IM client, with a portrait URL built
        // from the user id.
        assertEquals("http://img.example/img/portrait/u1.png", self.getPortraitUri().toString());
    }

    @Test
    public void refusedTokensAndRequestErrorsReportTheirCodes() {
        ImTokenManager manager = ImTokenManager.getInstance(main);
        // A token the fake IM server never issued is stored before signing in.
        ImTokenStore.saveToken(main, "not-issued");
        AccountManager.getInstance(main).login("u1", "李白");
        assertTrue("a refused token is replaced", waitFor(() -> {
            // Each poll advances the main looper by 100 ms so that delayed retries get to run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return events.contains(0);
        }));

        RongIM.getInstance().logout();
        ImTokenStore.saveToken(main, "not-issued");
        // With the retry count preset to 4, a refused token ends in the -10001 code instead of a
        // connection.
        manager.retryCount = 4;
        manager.connect();
        assertTrue(waitFor(() -> events.contains(-10001)));

        // A request timeout reported to the token error listener yields -10003.
        new TokenErrorListener(manager).onErrorResponse(new TimeoutError());
        assertEquals(-10003, (int) events.get(events.size() - 1));

        // With no stored token the manager must fetch one, and the stopped server refuses that
        // request.
        manager.retryCount = 0;
        ImTokenStore.clearToken(main);
        server.stop();
        manager.connect();
        assertTrue("a refused connection is no timeout", waitFor(() -> events.contains(-10002)));
        // The failed attempt raises the retry count from 0 to 1.
        assertEquals(1, manager.retryCount);
    }

    @Test
    public void receivedMessagesMarkImActiveCountUnreadAndKickedGroups() {
        // A one-element array lets the anonymous receiver increment a count that the test can
        // read.
        int[] received = new int[1];
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter("broadcast_im_message_received"));
        signIn();
        ImServer.deliver(Message.obtain("u2", ConversationType.PRIVATE, TextMessage.obtain("你好")));
        // A private text message from another user raises the main screen's unread count to 1.
        assertTrue(waitFor(() -> "1".equals(text(R.id.main_unread_count))));
        assertTrue(GroupChatState.hasImActivity && SoundPrefs.isImActive(main));
        GroupChatState.hasImActivity = false;
        // Running the application's onCreate again shows that the flag is set from stored state,
        // not only by an incoming message.
        main.getApplication().onCreate();
        assertTrue("restored at the start", GroupChatState.hasImActivity);

        // A system kick message for g1 raises the unread count to 2 and marks the group's join
        // flag as -1.
        ImServer.deliver(Message.obtain("s", ConversationType.SYSTEM, new RongIMKickGroupMessage("g1")));
        assertTrue(waitFor(() -> "2".equals(text(R.id.main_unread_count))));
        assertEquals(Integer.valueOf(-1), GroupChatState.groupJoinFlags.get("g1"));
        assertEquals("the broadcast is sent once", 1, received[0]);

        // The connection sends heartbeat status 2 for the signed-in user.
        assertTrue(waitFor(() -> Integer.valueOf(2).equals(server.getHeartbeat("u1"))));
        // With the request queue stopped, no request can go out before the sign-out shows on the
        // main screen.
        RequestQueueHolder.getQueue().stop();
        // Being kicked offline by the IM server signs the user out.
        ImServer.kickOffline();
        assertTrue(waitFor(() -> "登录".equals(text(R.id.main_account))));
        // Restarting the queue lets the held heartbeat reach the server with status 1.
        RequestQueueHolder.getQueue().start();
        assertTrue("the offline heartbeat sent after the sign-out", waitFor(() -> Integer.valueOf(1).equals(server.getHeartbeat("u1"))));
        // The stored token is cleared along with the sign-out.
        assertEquals("", ImTokenStore.getToken(main));
    }

    @Test
    public void clicksOpenProfilesSystemMessagesChatsAndKickedGroups() {
        signIn();
        ImEventHandler handler = ImEventHandler.getInstance(main);
        // The signed-in user's own portrait opens the profile screen.
        assertTrue(handler.onUserPortraitClick(main, ConversationType.GROUP, new UserInfo("u1", "李白", null)));
        assertEquals("com.kk.poemteahouse.activity.MineInfoActivity", next().getComponent().getClassName());
        // Another user's portrait in a private chat opens a screen marked as coming from a
        // conversation.
        assertTrue(handler.onUserPortraitClick(main, ConversationType.PRIVATE, new UserInfo("u2", "杜甫", null)));
        assertTrue(next().getBooleanExtra("bbs_param_from_conversation", false));

        // A system conversation holding a plain system message opens the system message list.
        assertTrue(handler.onConversationClick(main, null, row(ConversationType.SYSTEM, new RongIMSystemMessage("欢迎"))));
        assertEquals("com.kk.poemteahouse.activity.ImSystemMessageActivity", next().getComponent().getClassName());
        // A group approval message is opened through an intent that the package manager resolves
        // to the conversation screen.
        assertTrue(handler.onConversationClick(main, null, row(ConversationType.SYSTEM, new RongIMApproveGroupMessage("g1", 1))));
        assertEquals("com.kk.poemteahouse.rongim.ui.ConversationActivity",
                main.getPackageManager().resolveActivity(next(), 0).activityInfo.name);

        // A group conversation is left to the IM kit unless the group is marked as kicked.
        assertFalse(handler.onConversationClick(main, null, row(ConversationType.GROUP, TextMessage.obtain("hi"))));
        GroupChatState.groupJoinFlags.put("g1", -1);
        // Once marked -1, the click is handled and opens the group detail with that flag and with
        // the group set to load from the network.
        assertTrue(handler.onConversationClick(main, null, row(ConversationType.GROUP, TextMessage.obtain("hi"))));
        Intent detail = next();
        assertEquals(-1, detail.getIntExtra("bbs_param_join_group_chat_flag", 0));
        assertEquals(1, ((Group) detail.getParcelableExtra("bbs_param_group")).getShouldLoadFromNetwork());
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    private static UIConversation row(ConversationType type, MessageContent content) {
        // Every row uses target g1 and sender u2; only the type and the content vary.
        return new UIConversation(type, "g1", "u2", content, 0, 0, false);
    }
}
