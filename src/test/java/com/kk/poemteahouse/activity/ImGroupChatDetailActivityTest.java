/*
 * Tests the group chat detail screen against the local API server, seeded in setUp with user u9
 * and group g1 named 唐诗. A local-broadcast receiver records each join and quit broadcast as
 * action:groupId, so the tests can check their order and count. The screen is opened with a join
 * flag and a Group holding only an id and shouldLoadFromNetwork 1, so its details come from the
 * server. The tests cover signing in, joining, listing members, muting, quitting, a group the
 * server lacks, traditional text and the screen's links.
 */
package com.kk.poemteahouse.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.TestSupport;
import com.kk.poemteahouse.net.RequestQueueHolder;
import com.kk.poemteahouse.net.netbean.Group;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import server.ApiServer;

import static com.kk.poemteahouse.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImGroupChatDetailActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Appended in delivery order; the join test expects the join entry first and the quit entry
     * second.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        server.addUser("u9", "王维");
        server.addGroup("g1", "唐诗", "u9");
        IntentFilter filter = new IntentFilter("broadcast_user_join_group_chat");
        filter.addAction("broadcast_user_quit_group_chat");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction() + ":" + intent.getStringExtra("bbs_param_group_id"));
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The cast is unchecked; a component that is not an Activity would fail when built.
     */
    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        // Builds the activity the intent names through its full lifecycle, as the system would
        // after startActivity.
        return open((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /**
     * Only the id is set, so the name and members on screen must come from the server's reply.
     */
    private ImGroupChatDetailActivity open(int joinFlag) {
        Group group = new Group();
        group.setGroupId("g1");
        group.setShouldLoadFromNetwork(1);
        return open(ImGroupChatDetailActivity.class, new Intent(app, ImGroupChatDetailActivity.class)
                .putExtra("bbs_param_join_group_chat_flag", joinFlag).putExtra("bbs_param_group", group));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newUserSignsInJoinsSeesMembersMutesAndQuits() throws Exception {
        open(MainActivity.class, null);
        ImGroupChatDetailActivity detail = open(-1);
        // Waits for the server reply to fill in the name; flag -1 titles the screen as a join
        // prompt.
        assertTrue(waitFor(() -> "唐诗".equals(text(detail, R.id.group_name))));
        assertEquals("加入群聊", text(detail, R.id.title_only_bar_name));

        detail.findViewById(R.id.confirm_join_group_chat_btn).performClick();
        // With no signed-in user, joining first starts the login screen for a result.
        Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
        LoginActivity loginActivity = open(LoginActivity.class, login);
        ((EditText) loginActivity.findViewById(R.id.login_user_id)).setText("u1");
        ((EditText) loginActivity.findViewById(R.id.login_nickname)).setText("李白");
        loginActivity.findViewById(R.id.login_button).performClick();
        // Returning OK to the detail screen makes it connect the IM client; the wait passes once
        // the connection status is CONNECTED.
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> RongIM.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED));

        // The second tap, now signed in, performs the join: the quit button shows, the server
        // lists u1, a toast confirms, and exactly one join broadcast arrives.
        detail.findViewById(R.id.confirm_join_group_chat_btn).performClick();
        assertTrue(waitFor(() -> detail.findViewById(R.id.quit_group_chat_btn).getVisibility() == View.VISIBLE));
        assertTrue(server.isMember("g1", "u1"));
        assertEquals("已加入群聊", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("broadcast_user_join_group_chat:g1"), broadcasts);
        // Two members: u9 from the seed and the newly joined u1.
        assertEquals("群聊成员（2人）", text(detail, R.id.group_chat_member_count));

        detail.findViewById(R.id.group_chat_member_list_btn).performClick();
        Activity members = start(shadowOf(detail).getNextStartedActivity());
        ListView list = (ListView) members.findViewById(R.id.member_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));

        detail.findViewById(R.id.group_chat_ntf_togglebutton).performClick();
        // Both the field and the toggle must show do-not-disturb, and a newly opened screen (flag
        // 0) must read the setting back.
        assertTrue(waitFor(() -> detail.doNotDisturb && detail.ntfToggle.isChecked()));
        ImGroupChatDetailActivity again = open(0);
        assertTrue("the IM keeps the setting", waitFor(() -> again.ntfToggle.isChecked()));

        detail.findViewById(R.id.quit_group_chat_btn).performClick();
        // Quitting asks for confirmation; the positive button removes u1 on the server and
        // finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        assertTrue(waitFor(() -> !server.isMember("g1", "u1") && detail.isFinishing()));
        assertEquals("broadcast_user_quit_group_chat:g1", broadcasts.get(1));
    }

    @Test
    public void aGroupTheServerLacksKeepsWhatTheIntentCarried() {
        List<String> done = new ArrayList<>();
        // Records the URL of each finished request, so the wait can tell when the group lookup has
        // completed even though it found nothing.
        RequestQueueHolder.getQueue().addRequestFinishedListener(r -> done.add(r.getUrl()));
        Group group = new Group();
        group.setGroupId("g2");
        group.setName("宋词");
        group.setShouldLoadFromNetwork(1);
        ImGroupChatDetailActivity detail = open(ImGroupChatDetailActivity.class,
                new Intent(app, ImGroupChatDetailActivity.class).putExtra("bbs_param_group", group));
        assertTrue(waitFor(() -> done.stream().anyMatch(u -> u.contains("group/get.do"))));
        // The name from the intent remains after the server's reply for unknown g2.
        assertEquals("宋词", text(detail, R.id.group_name));
    }

    @Test
    public void showsTheGroupInTraditionalTextAndOpensItsLinks() throws Exception {
        // Adds m2 to m8, seven members, to make eight with u9.
        for (int i = 2; i <= 8; i++) {
            server.addMember("g1", "m" + i);
        }
        // commit writes at once, so the screen reads the traditional-text setting on creation.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("traditional_chinese", true).commit();
        ImGroupChatDetailActivity detail = open(-2);
        assertTrue(waitFor(() -> "群聊成员（8人）".equals(text(detail, R.id.group_chat_member_count))));
        // The group name is shown in traditional form, while the user nickname is checked
        // unchanged.
        assertEquals("唐詩", text(detail, R.id.group_name));
        assertEquals("王维", text(detail, R.id.group_user_info_nickname));
        // Of the eight members, six are shown as children of the member strip.
        assertEquals(6, ((LinearLayout) detail.findViewById(R.id.group_chat_member_list)).getChildCount());
        // With flag -2 the notification setting layout is expected to be GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.group_chat_ntf_forbidden_layout).getVisibility());

        detail.findViewById(R.id.group_user_info_btn).performClick();
        Activity profile = start(shadowOf(detail).getNextStartedActivity());
        assertEquals("王维", text(profile, R.id.info_name));

        detail.findViewById(R.id.chat_to_bbs_group_btn).performClick();
        Intent bbs = shadowOf(detail).getNextStartedActivity();
        Group sent = bbs.getParcelableExtra("bbs_param_group");
        // The name is replaced with a blank, so the board's title can match only if it is fetched
        // from the server.
        sent.setName(" ");
        Activity board = start(bbs.putExtra("bbs_param_group", sent));
        assertTrue("loaded from the server", waitFor(() -> "唐诗".equals(text(board, R.id.title_only_bar_name))));
    }
}
