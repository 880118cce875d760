package com.kk.poemteahouse.rongim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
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
public class ImEventHandlerTest {

    private final int[] received = new int[1];
    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter("broadcast_im_message_received"));
        AccountManager.getInstance(main).login("u1", "李白");
        assertTrue(waitFor(() -> RongIM.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void receivedMessagesMarkImActiveCountUnreadAndKickedGroups() {
        ImServer.deliver(Message.obtain("u2", ConversationType.PRIVATE, TextMessage.obtain("你好")));
        assertTrue(waitFor(() -> "1".equals(text(R.id.main_unread_count))));
        assertTrue(GroupChatState.hasImActivity && SoundPrefs.isImActive(main));

        Message kick = Message.obtain("s", ConversationType.SYSTEM, new RongIMKickGroupMessage("g1"));
        ImServer.deliver(kick);
        assertTrue(waitFor(() -> "2".equals(text(R.id.main_unread_count))));
        assertEquals(Integer.valueOf(-1), GroupChatState.groupJoinFlags.get("g1"));
        assertEquals("the broadcast is sent once", 1, received[0]);
    }

    @Test
    public void clicksOpenProfilesSystemMessagesChatsAndKickedGroups() {
        ImEventHandler handler = ImEventHandler.getInstance(main);
        assertTrue(handler.onUserPortraitClick(main, ConversationType.GROUP, new UserInfo("u1", "李白", null)));
        assertEquals("com.kk.poemteahouse.activity.MineInfoActivity", next().getComponent().getClassName());
        assertFalse(handler.onUserPortraitClick(main, ConversationType.SYSTEM, new UserInfo("u2", "杜甫", null)));
        assertTrue(handler.onUserPortraitClick(main, ConversationType.PRIVATE, new UserInfo("u2", "杜甫", null)));
        Intent profile = next();
        assertEquals("com.kk.poemteahouse.activity.NetUserInfoActivity", profile.getComponent().getClassName());
        assertEquals("杜甫", profile.getStringExtra("bbs_param_user_nickname"));
        assertTrue(profile.getBooleanExtra("bbs_param_from_conversation", false));

        assertTrue(handler.onConversationClick(main, null, row(ConversationType.SYSTEM, new RongIMSystemMessage("欢迎"))));
        assertEquals("com.kk.poemteahouse.activity.ImSystemMessageActivity", next().getComponent().getClassName());
        assertTrue(handler.onConversationClick(main, null, row(ConversationType.SYSTEM, new RongIMApproveGroupMessage("g1", 2))));
        assertNull("a refusal opens nothing", next());
        assertTrue(handler.onConversationClick(main, null, row(ConversationType.SYSTEM, new RongIMApproveGroupMessage("g1", 1))));
        assertEquals("com.kk.poemteahouse.rongim.ui.ConversationActivity",
                main.getPackageManager().resolveActivity(next(), 0).activityInfo.name);

        assertFalse(handler.onConversationClick(main, null, row(ConversationType.GROUP, TextMessage.obtain("hi"))));
        GroupChatState.groupJoinFlags.put("g1", -1);
        assertTrue(handler.onConversationClick(main, null, row(ConversationType.GROUP, TextMessage.obtain("hi"))));
        Intent detail = next();
        assertEquals(-1, detail.getIntExtra("bbs_param_join_group_chat_flag", 0));
        assertEquals(1, ((Group) detail.getParcelableExtra("bbs_param_group")).getShouldLoadFromNetwork());
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    private static UIConversation row(ConversationType type, MessageContent content) {
        return new UIConversation(type, "g1", "u2", content, 0, 0, false);
    }

    @Test
    public void kickedOfflineSignsOutAndDisconnects() {
        ImServer.kickOffline();
        assertTrue(waitFor(() -> "登录".equals(text(R.id.main_account))));
        assertEquals("", ImTokenStore.getToken(main));
    }
}
