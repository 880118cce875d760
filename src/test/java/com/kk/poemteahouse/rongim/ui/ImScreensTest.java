package com.kk.poemteahouse.rongim.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.TestSupport;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.activity.ImSystemMessageActivity;
import com.kk.poemteahouse.net.netbean.Group;
import com.kk.poemteahouse.net.netbean.RelatedUser;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.RongIM;
import io.rong.imlib.ImServer;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import server.ApiServer;

import static com.kk.poemteahouse.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The group chat member list and the screens the IM opens by URI. */
@RunWith(RobolectricTestRunner.class)
public class ImScreensTest {

    /**
     * Twelve names: Chinese ones, one starting with a digit and one in Latin letters, so the sort
     * has all three kinds to order.
     */
    private static final List<String> NAMES = List.of("王维", "李白", "杜甫", "白居易", "孟浩然", "7号", "Alice",
            "张籍", "贾岛", "岑参", "高适", "柳宗元");
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> started = new ArrayList<>();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        server.addGroup("g1", "唐诗", "u0");
        // User u-i gets name i and joins g1, so u0 is the creator 王维, u1 is 李白 and u2 is 杜甫.
        for (int i = 0; i < NAMES.size(); i++) {
            server.addUser("u" + i, NAMES.get(i));
            server.addMember("g1", "u" + i);
        }
        // Tests sign in as u1, a member who is not the creator, unless they switch accounts.
        AccountManager.getInstance(app).login("u1", "李白");
    }

    @After
    public void tearDown() {
        // the IM client outlives the test: these screens' fragments must stop watching it
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, and the controller is kept
        // for tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * The group passed in carries the id, creator u0 and the network-load flag, and the mode picks
     * view or select.
     */
    private GroupChatMemberActivity members(String groupId, int mode, int fromNetwork) {
        Group group = new Group();
        group.setGroupId(groupId);
        group.setCreatedUserId("u0");
        group.setShouldLoadFromNetwork(fromNetwork);
        return start(GroupChatMemberActivity.class, new Intent(app, GroupChatMemberActivity.class)
                .putExtra("bbs_param_group", group).putExtra("bbs_param_from_group_chat_flag", mode));
    }

    private static ListView loaded(Activity activity, int count) {
        ListView list = (ListView) activity.findViewById(R.id.member_list);
        // Polls until the adapter holds the expected number of rows.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == count));
        return list;
    }

    private static View row(ListView list, int position, int id) {
        // Builds the row's view straight from the adapter, with no recycled view, and picks out
        // one child.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void membersLoadEveryPageSortByPinyinAndTheCreatorKicks() {
        // Signed in as the creator, so a long click may offer a kick.
        AccountManager.getInstance(app).login("u0", "王维");
        GroupChatMemberActivity activity = members("g1", GroupChatMemberActivity.MODE_VIEW, 0);
        ListView list = loaded(activity, NAMES.size());
        assertEquals("群聊成员", ((TextView) activity.findViewById(R.id.title_only_bar_name)).getText().toString());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < NAMES.size(); i++) {
            names.add(((RelatedUser) list.getAdapter().getItem(i)).getNickname());
        }
        // Digit first, then Latin, then Chinese by pinyin: bai, cen, du, gao, jia, li, liu, meng,
        // wang, zhang.
        assertEquals(List.of("7号", "Alice", "白居易", "岑参", "杜甫", "高适", "贾岛", "李白", "柳宗元", "孟浩然",
                "王维", "张籍"), names);
        // Row 2 holds the only B name, so it shows its letter, while row 8 follows another L name
        // at row 7, so its letter is hidden.
        assertEquals("B", ((TextView) row(list, 2, R.id.related_user_item_groupTextOverlay)).getText().toString());
        assertEquals(View.GONE, row(list, 8, R.id.related_user_item_groupTextOverlay).getVisibility());
        // Row 10 holds the creator.
        assertEquals("creator", View.VISIBLE, row(list, 10, R.id.related_user_item_role_text).getVisibility());

        // Touching L selects row 7, the first L name, and shows L in the overlay.
        new LetterTouchListener(activity).onTouchingLetterChanged("L");
        assertEquals(7, list.getSelectedItemPosition());
        assertEquals("L", activity.overlayText.getText().toString());

        // Row 4 is 杜甫, whose nickname is passed to the screen that the click opens.
        list.performItemClick(null, 4, 4);
        assertEquals("杜甫", shadowOf(activity).getNextStartedActivity().getStringExtra("bbs_param_user_nickname"));

        // Long-clicking row 10, the creator, opens no dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 10, 10);
        assertNull("the creator cannot be kicked", ShadowDialog.getLatestDialog());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4);
        // Confirming the kick for row 4 removes u2 on the server and reloads the list with eleven
        // rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        loaded(activity, NAMES.size() - 1);
        assertFalse(server.isMember("g1", "u2"));
        // Row 4 is now 高适, the first G name, so it shows its letter.
        assertEquals("G", ((TextView) row(list, 4, R.id.related_user_item_groupTextOverlay)).getText().toString());
    }

    @Test
    public void selectModeReturnsTheMemberUnknownGroupsFinishAndEmptyGroupsSaySo() {
        GroupChatMemberActivity select = members("g1", GroupChatMemberActivity.MODE_SELECT, 0);
        ListView list = loaded(select, NAMES.size());
        // Signed in as u1, who is not the creator, so no kick dialog appears.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4);
        assertNull("not the creator: no kick", ShadowDialog.getLatestDialog());
        // In select mode a click finishes the screen with the member's user id as the result.
        list.performItemClick(null, 4, 4);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("u2", shadowOf(select).getResultIntent().getStringExtra("bbs_param_user_id"));

        // An unknown group loaded from the network finishes the screen.
        assertTrue(waitFor(members("nope", GroupChatMemberActivity.MODE_VIEW, 1)::isFinishing));

        // g2 has no creator and no members.
        server.addGroup("g2", "宋词", null);
        ListView empty = loaded(members("g2", GroupChatMemberActivity.MODE_VIEW, 0), 1);
        // An empty group shows one row with a zero count.
        assertEquals("群聊成员（0人）", ((TextView) row(empty, 0, R.id.item_nodata_text)).getText().toString());
    }

    private <T extends FragmentActivity> Fragment shown(Class<T> type, String uri) {
        // The token is issued by the fake IM server for u1 and stored before the screen starts, so
        // the screen can connect with it.
        ImTokenStore.saveToken(app, ImServer.issueToken("u1"));
        T activity = start(type, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        // The fragment is looked up only once the IM client is connected and the container has
        // been filled.
        assertTrue("connected first", waitFor(() -> ImServer.getConnectedUserId() != null
                && activity.getSupportFragmentManager().findFragmentById(R.id.conversation_container) != null));
        return activity.getSupportFragmentManager().findFragmentById(R.id.conversation_container);
    }

    @Test
    public void conversationConnectsWithTheStoredTokenAndTitlesTyping() {
        Fragment fragment = shown(ConversationActivity.class,
                "rong://com.kk.poemteahouse/conversation/private?targetId=u2&title=%E6%9D%9C");
        assertTrue(fragment instanceof ConversationFragment);
        TextView title = ((ConversationActivity) fragment.getActivity()).titleView;
        // The title is taken from the URI's title parameter.
        assertEquals("杜", title.getText().toString());

        ImServer.setTyping(ConversationType.PRIVATE, "u2", "u2", true);
        // While the other side types, the title shows the typing notice.
        assertTrue(waitFor(() -> "对方正在输入…".equals(title.getText().toString())));
        // the name comes from the user info provider, which loads it from the API server
        assertTrue(waitFor(() -> "杜甫".equals(RongIM.getInstance().findUserInfo("u2").getName())));
        ImServer.setTyping(ConversationType.PRIVATE, "u2", "u2", false);
        // After typing stops, the title shows the name from the user info provider.
        assertTrue(waitFor(() -> "杜甫".equals(title.getText().toString())));

        // With the server stopped, u9's name cannot be loaded.
        server.stop();
        TextView other = ((ConversationActivity) shown(ConversationActivity.class,
                "rong://com.kk.poemteahouse/conversation/private?targetId=u9&title=%E8%8B%8F").getActivity()).titleView;
        ImServer.setTyping(ConversationType.PRIVATE, "u9", "u9", true);
        assertTrue(waitFor(() -> "对方正在输入…".equals(other.getText().toString())));
        ImServer.setTyping(ConversationType.PRIVATE, "u9", "u9", false);
        assertTrue("no name to be had: the URI's title", waitFor(() -> "苏".equals(other.getText().toString())));
    }

    @Test
    public void listConnectsAndSystemMessagesShowTheirTexts() {
        // The list screen is opened by URI with system=false in its query.
        Fragment fragment = shown(ConversationListActivity.class, "rong://com.kk.poemteahouse/conversationlist?system=false");
        assertTrue(fragment instanceof ConversationListFragment);
        Message notice = Message.obtain("admin", ConversationType.SYSTEM, new RongIMSystemMessage("欢迎加入"));
        // The sender id is also set on the message itself.
        notice.setSenderUserId("admin");
        ImServer.deliver(notice);
        // The fragment's first child is its list of conversations.
        ListView rows = (ListView) ((ViewGroup) fragment.getView()).getChildAt(0);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1));
        rows.performItemClick(null, 0, 0);
        // The click only records the intent, so the system message screen is built from it here.
        Activity messages = start(ImSystemMessageActivity.class, shadowOf(fragment.getActivity()).getNextStartedActivity());
        ListView texts = (ListView) messages.findViewById(R.id.info_list);
        assertTrue(waitFor(() -> texts.getAdapter().getCount() == 1));
        // The item is the message text itself.
        assertEquals("欢迎加入", texts.getAdapter().getItem(0));
    }
}
