package com.kk.poemteahouse.rongim.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.ImServer;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import server.ApiServer;

import static com.kk.poemteahouse.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> started = new ArrayList<>();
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
        // the IM client outlives the test: its watchers must not hear these screens' fragments
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private <T extends FragmentActivity> Fragment shown(Class<T> type, String uri) {
        T activity = start(type, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        assertTrue("connected first", waitFor(() -> ImServer.getConnectedUserId() != null
                && activity.getSupportFragmentManager().findFragmentById(R.id.conversation_container) != null));
        return activity.getSupportFragmentManager().findFragmentById(R.id.conversation_container);
    }

    private <T extends FragmentActivity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @Test
    public void conversationConnectsWithTheStoredTokenAndTitlesTyping() {
        Fragment fragment = shown(ConversationActivity.class,
                "rong://com.kk.poemteahouse/conversation/private?targetId=u2&title=%E6%9D%9C");
        assertTrue(fragment instanceof ConversationFragment);
        ConversationActivity activity = (ConversationActivity) fragment.getActivity();
        assertEquals("杜", activity.titleView.getText().toString());

        ImServer.setTyping(ConversationType.PRIVATE, "u2", "u2", true);
        assertTrue(waitFor(() -> "对方正在输入…".equals(activity.titleView.getText().toString())));
        ImServer.setTyping(ConversationType.PRIVATE, "u2", "u2", false);
        // the name comes from the user info provider, which loads it from the API server
        assertTrue(waitFor(() -> "杜甫".equals(activity.titleView.getText().toString())));
    }

    @Test
    public void listConnectsAndSystemMessagesShowTheirTexts() {
        Fragment fragment = shown(ConversationListActivity.class, "rong://com.kk.poemteahouse/conversationlist?system=false");
        assertTrue(fragment instanceof ConversationListFragment);
        Message notice = Message.obtain("admin", ConversationType.SYSTEM, new RongIMSystemMessage("欢迎加入"));
        notice.setSenderUserId("admin");
        ImServer.deliver(notice);
        ListView rows = (ListView) ((ViewGroup) fragment.getView()).getChildAt(0);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1));
        rows.performItemClick(null, 0, 0);
        Intent next = shadowOf(fragment.getActivity()).getNextStartedActivity();
        ImSystemMessageActivity messages = start(ImSystemMessageActivity.class, next);
        ListView texts = (ListView) messages.findViewById(R.id.info_list);
        assertTrue(waitFor(() -> texts.getAdapter().getCount() == 1));
        assertEquals("欢迎加入", texts.getAdapter().getItem(0));
    }
}
