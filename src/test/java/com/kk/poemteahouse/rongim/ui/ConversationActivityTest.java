package com.kk.poemteahouse.rongim.ui;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.TestSupport;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.activity.ImSystemMessageActivity;
import com.kk.poemteahouse.rongim.ImTokenStore;
import com.kk.poemteahouse.rongim.message.RongIMSystemMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.ImServer;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import server.ApiServer;

import static com.kk.poemteahouse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        server.addUser("u2", "杜甫");
        AccountManager.getInstance(app).login("u1", "李白");
        ImTokenStore.saveToken(app, ImServer.issueToken("u1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void conversationConnectsWithTheStoredTokenAndTitlesTyping() {
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class,
                view("rong://com.kk.poemteahouse/conversation/private?targetId=u2&title=%E6%9D%9C")).setup().get();
        TextView title = activity.titleView;
        assertEquals("杜", title.getText().toString());
        assertTrue(waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.conversation_container) instanceof ConversationFragment));
        assertEquals(ConnectionStatus.CONNECTED, RongIM.getInstance().getCurrentConnectionStatus());

        ImServer.setTyping(ConversationType.PRIVATE, "u2", "u2", true);
        assertTrue(waitFor(() -> "对方正在输入…".equals(title.getText().toString())));
        ImServer.setTyping(ConversationType.PRIVATE, "u3", "u3", false);
        ImServer.setTyping(ConversationType.PRIVATE, "u2", "u2", false);
        // the name comes from the user info provider, which loads it from the API server
        assertTrue(waitFor(() -> "杜甫".equals(title.getText().toString())));
    }

    @Test
    public void listConnectsAndSystemMessagesShowTheirTexts() {
        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class,
                view("rong://com.kk.poemteahouse/conversationlist?system=false")).setup().get();
        assertTrue(waitFor(() -> list.getSupportFragmentManager()
                .findFragmentById(R.id.conversation_container) instanceof ConversationListFragment));
        assertEquals(ConnectionStatus.CONNECTED, RongIM.getInstance().getCurrentConnectionStatus());

        Message notice = Message.obtain("admin", ConversationType.SYSTEM, new RongIMSystemMessage("欢迎加入"));
        notice.setSenderUserId("admin");
        ImServer.deliver(notice);
        ListView rows = (ListView) ((ViewGroup) list.getSupportFragmentManager()
                .findFragmentById(R.id.conversation_container).getView()).getChildAt(0);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1));
        rows.performItemClick(null, 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ImSystemMessageActivity.class.getName(), next.getComponent().getClassName());
        ImSystemMessageActivity messages = Robolectric.buildActivity(ImSystemMessageActivity.class, next).setup().get();
        ListView texts = (ListView) messages.findViewById(R.id.info_list);
        assertTrue(waitFor(() -> texts.getAdapter().getCount() == 1));
        assertEquals("欢迎加入", texts.getAdapter().getItem(0));
    }
}
