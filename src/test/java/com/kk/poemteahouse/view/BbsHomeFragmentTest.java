/*
 * Drives the forum home fragment inside MainActivity against a local ApiServer and the in-process
 * IM server. The list holds group-chat rows followed by one page of topic rows, grows through a
 * load-more footer, refreshes, and gives way to a reload view when a load yields nothing. A banner
 * pager sits above it. Banner, row, name and avatar taps are checked through the intents
 * MainActivity starts. Each test seeds the server in setUp, then calls open() before any other
 * helper. The shared FunnyTopicStore is checked to hold the most recently loaded topic page.
 */
package com.kk.poemteahouse.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.TestSupport;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.activity.BBSTopicDetailActivity;
import com.kk.poemteahouse.activity.MainActivity;
import com.kk.poemteahouse.net.netbean.Group;
import com.kk.poemteahouse.net.netbean.Topic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.StringReader;

import io.rong.imkit.RongIM;
import io.rong.imlib.ImServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import server.ApiServer;

import static com.kk.poemteahouse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BbsHomeFragmentTest {
    private ApiServer server;
    private MainActivity main;
    /**
     * Set by open(); tapRow, started and loadMore all read these, so open() must run first in each
     * test.
     */
    private BbsHomeFragment home;

    /** Chats g1 (3 members, by u1), g2 (2), g3 (1); topics t1..t12: t2 funny, t3 of group g2, t4 type 2 alone. */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        server.addUser("u1", "甲");
        server.addUser("u2", "乙");
        server.addGroup("g1", "一群", "u1");
        server.addMember("g1", "u2");
        server.addMember("g1", "u3");
        server.addGroup("g2", "二群", "u2");
        server.addMember("g2", "u3");
        server.addGroup("g3", "三群", "u2");
        // The seed JSON is built by hand: twelve topics whose createdTime falls from 99 for t1 to
        // 88 for t12, so the newest-first order the tests expect puts t1 first, plus five banners,
        // one each of target types 1 to 3 and two of type 4.
        StringBuilder seed = new StringBuilder("{\"topics\":[");
        for (int i = 1; i <= 12; i++) {
            // Type is 1 for t2, 2 for t3 and t4, and 0 otherwise; only t3 gets a groupId, so t3
            // and t4 cover type 2 with and without a group.
            seed.append(i > 1 ? "," : "").append(topic("t" + i, i == 2 ? 1 : i == 3 || i == 4 ? 2 : 0, i == 3 ? "g2" : null, 100 - i));
        }
        // The last banner's target has no scheme; bannerTapOpensItsTargetByType expects its tap to
        // start nothing.
        seed.append("],\"banners\":[{\"targetType\":1,\"target\":\"t2\"},{\"targetType\":2,\"target\":\"s01\",\"img\":\"http://img.example/img/b.png\"},"
                + "{\"targetType\":3,\"target\":\"g1\"},{\"targetType\":4,\"target\":\"http://e.example/a.html\"},{\"targetType\":4,\"target\":\"e.example\"}]}");
        server.loadSeed(new StringReader(seed.toString()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes one topic object; groupId is omitted when null rather than written as null, and the
     * title is 题 plus the id without its leading t, e.g. t10 gives 题10.
     */
    private static String topic(String id, int type, String groupId, int time) {
        return "{\"topicId\":\"" + id + "\",\"type\":" + type + ",\"createdUserId\":\"u1\",\"createdTime\":" + time
                + ",\"title\":\"题" + id.substring(1) + "\"" + (groupId == null ? "" : ",\"groupId\":\"" + groupId + "\"") + "}";
    }

    /**
     * Finds the home fragment by FragmentPagerAdapter's tag for page 0 of main_pager, then waits
     * until the list holds exactly rows items, chat rows plus topic rows.
     */
    private void open(int rows) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (BbsHomeFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":0");
        assertTrue(waitFor(() -> home.items.size() == rows));
    }

    /**
     * performItemClick takes a list position, which counts header views, so the header count turns
     * an item index into a position.
     */
    private Intent tapRow(int i) {
        home.listView.performItemClick(null, home.listView.getHeaderViewsCount() + i, 0);
        return started();
    }

    /**
     * Pops the next intent MainActivity started, or null if none was started.
     */
    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getShortClassName();
    }

    /**
     * The adapter's last view is the load-more footer; clicking its first child requests the next
     * topic page.
     */
    private void loadMore() {
        ((ViewGroup) home.listView.getAdapter().getView(home.listView.getAdapter().getCount() - 1, null, home.listView)).getChildAt(0).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsBannersChatsWithLatestMessageAndTopicPagesThenRefreshes() {
        // Signs in u1 and connects to the IM server so the fragment can read the latest message of
        // u1's chats; the callbacks are empty because the wait below checks the connection itself.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).login("u1", "甲");
        RongIM.connect(ImServer.issueToken("u1"), new RongIMClient.ConnectCallback() {
            public void onTokenIncorrect() {
            }

            public void onSuccess(String s) {
            }

            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        assertTrue(waitFor(() -> "u1".equals(ImServer.getConnectedUserId())));
        // A message from u2 in g1 arrives before the fragment opens, so g1 has a latest message
        // and g2 has none.
        Message message = Message.obtain("g1", Conversation.ConversationType.GROUP, TextMessage.obtain("今晚对诗"));
        message.setSenderUserId("u2");
        ImServer.deliver(message);
        // 13 rows: the three chats g1..g3 plus the first ten topics t1..t10.
        open(13);
        assertEquals(5, home.bannerView.getAdapter().getCount());
        String[] order = {"g1", "g2", "g3", "t1", "t2", "t10"};
        int[] at = {0, 1, 2, 3, 4, 12};
        // Each section marks its first and last row with a group type and uses 0 in between: g1
        // first chat, g3 last chat, t1 first topic, t10 last topic.
        int[] style = {home.chatFirstGroupType, 0, home.chatLastGroupType, home.topicFirstGroupType, 0, home.topicLastGroupType};
        for (int k = 0; k < at.length; k++) {
            BbsHomeFragment.ListItem item = home.items.get(at[k]);
            assertEquals(order[k], k < 3 ? item.groupChat.getGroupId() : item.topic.getTopicId());
            assertEquals(style[k], k < 3 ? item.groupChat.getGroupType() : item.topic.getGroupType());
        }
        assertTrue(waitFor(() -> home.lastMessages.containsKey("g1")));
        // Row 0 is g1, and its second line shows the delivered text.
        View row = home.adapter.getView(0, null, home.listView);
        assertEquals("今晚对诗", ((TextView) row.findViewById(R.id.bbs_home_item_line2)).getText().toString());
        assertFalse(home.lastMessages.containsKey("g2"));

        // The second page brings only t11 and t12, so 13 + 2 = 15 rows, and the last-topic style
        // moves to t12 at index 14.
        loadMore();
        assertTrue(waitFor(() -> home.items.size() == 15));
        assertEquals("t11", home.items.get(13).topic.getTopicId());
        assertEquals(home.topicLastGroupType, home.items.get(14).topic.getGroupType());

        // t0 has createdTime 200, newer than every other topic; the refresh drops the appended
        // page, leaving 13 rows with t0 as the first topic at index 3.
        server.loadSeed(new StringReader("{\"topics\":[" + topic("t0", 0, null, 200) + "]}"));
        home.listView.startRefresh();
        assertTrue(waitFor(() -> home.items.size() == 13 && "t0".equals(home.items.get(3).topic.getTopicId())));
    }

    @Test
    public void emptyOrFailedFirstLoadShowsTheReloadView() {
        // With no groups and no topics the first load yields zero rows, and the reload view
        // replaces the list.
        server.clear();
        open(0);
        View reload = main.findViewById(R.id.bbs_home_reload);
        assertTrue(waitFor(() -> reload.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, home.listView.getVisibility());

        // Once one group and one topic exist, tapping reload gives 2 rows, hides the reload view
        // and puts that single topic into FunnyTopicStore.
        server.addGroup("g9", "九群", "u1");
        server.loadSeed(new StringReader("{\"topics\":[" + topic("t9", 0, null, 1) + "]}"));
        reload.performClick();
        assertTrue(waitFor(() -> home.items.size() == 2 && home.listView.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, reload.getVisibility());
        assertEquals(1, FunnyTopicStore.shared.getTopics().size());

        // A refresh against a stopped server brings the reload view back and empties the store.
        server.stop();
        home.listView.startRefresh();
        assertTrue(waitFor(() -> reload.getVisibility() == View.VISIBLE && FunnyTopicStore.shared.getTopics().isEmpty()));
    }

    /**
     * instantiateItem builds the page view for banner i, and clicking that view starts the
     * banner's target.
     */
    private Intent tapBanner(int i) {
        ((View) home.bannerView.getAdapter().instantiateItem(home.bannerView, i)).performClick();
        return started();
    }

    @Test
    public void bannerTapOpensItsTargetByType() {
        open(13);
        assertTrue(waitFor(() -> home.bannerView.getAdapter().getCount() == 5));
        // Banner 0 carries only the topic id t2; the detail screen fetches the topic and then
        // shows its title 题2.
        Intent intent = tapBanner(0);
        assertEquals(".activity.BBSTopicDetailActivity", screen(intent));
        BBSTopicDetailActivity detail = Robolectric.buildActivity(BBSTopicDetailActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> "题2".equals(text(detail, R.id.topic_detail_title))));

        // Banner types 2, 3 and 4 open the special-topic, group and event screens, each checked by
        // the extras it carries.
        intent = tapBanner(1);
        assertEquals(".activity.BbsSpecialTopicActivity", screen(intent));
        assertEquals("s01", intent.getStringExtra("bbs_param_special_id"));
        assertEquals("http://img.example/img/b.png", intent.getStringExtra("bbs_param_pic_url"));
        intent = tapBanner(2);
        assertEquals(".activity.BBSViewGroupActivity", screen(intent));
        assertEquals("g1", ((Group) intent.getParcelableExtra("bbs_param_group")).getGroupId());
        intent = tapBanner(3);
        assertEquals(".activity.EventActivity", screen(intent));
        assertEquals("http://e.example/a.html", intent.getStringExtra("url"));
        // The last banner's target e.example has no scheme, and tapping it starts nothing.
        assertNull(tapBanner(4));

        // A topic id the server does not know, marked to load from the network, ends in the 帖子不存在
        // toast.
        Topic missing = new Topic();
        missing.setTopicId("nope");
        missing.setShouldLoadFromNetwork(1);
        Robolectric.buildActivity(BBSTopicDetailActivity.class, new Intent().putExtra("bbs_param_topic", missing)).setup();
        assertTrue(waitFor(() -> "帖子不存在".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void rowTapOpensByTopicTypeAndGroupRole() {
        // u1 created g1, has not joined g2 and wrote every topic, which decides the screens opened
        // below.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).login("u1", "甲");
        open(13);
        // A chat u1 belongs to opens the IM conversation through a rong URI carrying its targetId.
        Intent intent = tapRow(0);
        assertEquals("rong", intent.getData().getScheme());
        assertTrue(intent.getData().toString().contains("targetId=g1"));
        // For g2, which u1 has not joined, the group chat detail opens with join flag -1 and the
        // group attached.
        intent = tapRow(1);
        assertEquals(".activity.ImGroupChatDetailActivity", screen(intent));
        assertEquals(-1, intent.getIntExtra("bbs_param_join_group_chat_flag", 0));
        assertEquals("g2", ((Group) intent.getParcelableExtra("bbs_param_group")).getGroupId());

        // Rows 3..6 are t1..t4: types 0 and 1 open the topic detail, with the funny flag set only
        // for t2; t3, of type 2 with a group, opens g2's group screen; t4, of type 2 without a
        // group, opens its own topic detail.
        String[] screens = {"BBSTopicDetail", "BBSTopicDetail", "BBSViewGroup", "BBSTopicDetail"};
        Intent[] opened = new Intent[4];
        for (int k = 0; k < 4; k++) {
            opened[k] = tapRow(3 + k);
            assertEquals(".activity." + screens[k] + "Activity", screen(opened[k]));
            assertEquals(k == 1, opened[k].getBooleanExtra(BbsHomeFragment.PARAM_FUNNY_FLAG, false));
        }
        assertEquals("g2", ((Group) opened[2].getParcelableExtra("bbs_param_group")).getGroupId());
        assertEquals("t4", ((Topic) opened[3].getParcelableExtra("bbs_param_topic")).getTopicId());

        // The author of row 3 (t1) is u1: while u1 is signed in the name opens MineInfoActivity;
        // after switching to u2, both name and avatar open u1's public profile with u1's id and
        // nickname.
        View row = home.adapter.getView(3, null, home.listView);
        row.findViewById(R.id.bbs_home_item_name).performClick();
        assertEquals(".activity.MineInfoActivity", screen(started()));
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).login("u2", "乙");
        for (int id : new int[] {R.id.bbs_home_item_name, R.id.bbs_home_item_avatar}) {
            row.findViewById(id).performClick();
            intent = started();
            assertEquals(".activity.NetUserInfoActivity", screen(intent));
            assertEquals("u1", intent.getStringExtra("bbs_param_user_id"));
            assertEquals("甲", intent.getStringExtra("bbs_param_user_nickname"));
        }
    }

    @Test
    public void funnyTopicPagesThroughTheStoreAndTakesItsNewPage() {
        // The first page fills FunnyTopicStore with its ten topics, and the detail opened from t2
        // at row 4 pages through them with prev and next.
        open(13);
        assertEquals(10, FunnyTopicStore.shared.getTopics().size());
        BBSTopicDetailActivity detail = Robolectric.buildActivity(BBSTopicDetailActivity.class, tapRow(4)).setup().get();
        View prev = detail.findViewById(R.id.topic_detail_prev);
        View next = detail.findViewById(R.id.topic_detail_next);
        assertEquals("题2", text(detail, R.id.topic_detail_title));
        next.performClick();
        assertEquals("题3", text(detail, R.id.topic_detail_title));
        prev.performClick();
        prev.performClick();
        // t1 is the store's first entry, so prev is disabled there.
        assertEquals("题1", text(detail, R.id.topic_detail_title));
        assertFalse(prev.isEnabled());

        // Loading the next page replaces the store's contents with t11 and t12: next is enabled
        // again and leads to 题11, which is now the first entry, so prev stays disabled.
        loadMore();
        assertTrue(waitFor(() -> home.items.size() == 15));
        assertTrue(next.isEnabled());
        next.performClick();
        assertEquals("题11", text(detail, R.id.topic_detail_title));
        assertTrue(!prev.isEnabled() && next.isEnabled());
    }
}
