package com.kk.poemteahouse.rongim;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.TestSupport;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.activity.MainActivity;
import com.kk.poemteahouse.data.im.GroupChatState;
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
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.ImServer;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import server.ApiServer;

import static com.kk.poemteahouse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImEventHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> local = new ArrayList<>();
    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        server.addUser("u2", "杜甫");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent.getAction());
            }
        }, new IntentFilter("broadcast_im_message_received"));
        // MainActivity connects after the sign-in
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountManager.getInstance(app).login("u1", "李白");
        assertTrue(waitFor(() -> RongIM.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void receivedMessagesMarkImActiveCountUnreadAndKickedGroups() {
        ImServer.deliver(Message.obtain("u2", ConversationType.PRIVATE, TextMessage.obtain("你好")));
        assertTrue(waitFor(() -> local.size() == 1));
        assertTrue(GroupChatState.hasImActivity);
        assertTrue(SoundPrefs.isImActive(app));
        TextView unread = (TextView) main.findViewById(R.id.main_unread_count);
        assertTrue(waitFor(() -> "1".equals(unread.getText().toString())));
        assertEquals(View.VISIBLE, unread.getVisibility());

        Message kick = Message.obtain("system", ConversationType.SYSTEM, new RongIMKickGroupMessage("g1"));
        kick.setSenderUserId("群聊通知");
        ImServer.deliver(kick);
        assertTrue(waitFor(() -> Integer.valueOf(-1).equals(GroupChatState.groupJoinFlags.get("g1"))));
        assertTrue(waitFor(() -> "2".equals(unread.getText().toString())));
        assertEquals("the flag is sent once", 1, local.size());
        assertEquals("群聊通知", ImEventHandler.getInstance(app).getUserInfo("群聊通知").getName());
    }

    @Test
    public void clicksOpenProfilesSystemMessagesChatsAndKickedGroups() {
        ImEventHandler handler = ImEventHandler.getInstance(app);
        assertTrue(handler.onUserPortraitClick(main, ConversationType.GROUP, new UserInfo("u1", "李白", null)));
        assertEquals("com.kk.poemteahouse.activity.MineInfoActivity", nextStarted().getComponent().getClassName());
        assertTrue(handler.onUserPortraitClick(main, ConversationType.PRIVATE, new UserInfo("u2", "杜甫", null)));
        Intent profile = nextStarted();
        assertEquals("com.kk.poemteahouse.activity.NetUserInfoActivity", profile.getComponent().getClassName());
        assertEquals("u2", profile.getStringExtra("bbs_param_user_id"));
        assertEquals("杜甫", profile.getStringExtra("bbs_param_user_nickname"));
        assertEquals("", profile.getStringExtra("bbs_param_user_portrait"));
        assertTrue(profile.getBooleanExtra("bbs_param_from_conversation", false));
        assertFalse(handler.onUserPortraitClick(main, ConversationType.SYSTEM, new UserInfo("u2", "杜甫", null)));

        assertTrue(handler.onConversationClick(main, null, row(ConversationType.SYSTEM, "s", new RongIMSystemMessage("欢迎"))));
        assertEquals("com.kk.poemteahouse.activity.ImSystemMessageActivity", nextStarted().getComponent().getClassName());
        assertTrue(handler.onConversationClick(main, null, row(ConversationType.SYSTEM, "s", new RongIMApproveGroupMessage("g1", 1))));
        Intent chat = nextStarted();
        assertEquals("rong://com.kk.poemteahouse/conversation/group?targetId=g1&title=", chat.getDataString());
        assertEquals("com.kk.poemteahouse.rongim.ui.ConversationActivity",
                app.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        assertTrue(handler.onConversationClick(main, null, row(ConversationType.SYSTEM, "s", new RongIMApproveGroupMessage("g1", 2))));
        assertNull("a refusal opens nothing", nextStarted());

        TextMessage text = TextMessage.obtain("hi");
        assertFalse(handler.onConversationClick(main, null, row(ConversationType.GROUP, "g1", text)));
        GroupChatState.groupJoinFlags.put("g1", -1);
        assertTrue(handler.onConversationClick(main, null, row(ConversationType.GROUP, "g1", text)));
        Intent detail = nextStarted();
        assertEquals("com.kk.poemteahouse.activity.ImGroupChatDetailActivity", detail.getComponent().getClassName());
        assertEquals(-1, detail.getIntExtra("bbs_param_join_group_chat_flag", 0));
        Group group = detail.getParcelableExtra("bbs_param_group");
        assertEquals("g1", group.getGroupId());
        assertEquals(1, group.getShouldLoadFromNetwork());
    }

    private static UIConversation row(ConversationType type, String target, io.rong.imlib.model.MessageContent content) {
        return new UIConversation(type, target, "u2", content, 0, 0, false);
    }

    @Test
    public void kickedOfflineSignsOutAndDisconnects() {
        ImServer.kickOffline();
        assertTrue(waitFor(() -> !AccountManager.getInstance(app).isLoggedIn()));
        assertEquals("", ImTokenStore.getToken(app));
        assertTrue(waitFor(() -> Integer.valueOf(1).equals(server.getHeartbeat("u1"))));
        assertEquals("登录", ((TextView) main.findViewById(R.id.main_account)).getText().toString());
    }
}
