package com.kk.poemteahouse.activity;

import android.app.Activity;
import android.app.Application;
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
import com.kk.poemteahouse.net.netbean.Group;
import com.kk.poemteahouse.rongim.ui.GroupChatMemberActivity;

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
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import server.ApiServer;

import static com.kk.poemteahouse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImGroupChatDetailActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> broadcasts = new ArrayList<>();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        server.addUser("u9", "王维");
        server.addGroup("g1", "唐诗", "u9");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction() + ":" + intent.getStringExtra("bbs_param_group_id"));
            }
        }, new IntentFilter("broadcast_user_join_group_chat") {{ addAction("broadcast_user_quit_group_chat"); }});
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ImGroupChatDetailActivity open(int joinFlag) {
        Group group = new Group();
        group.setGroupId("g1");
        group.setName(" ");
        group.setShouldLoadFromNetwork(1);
        Intent intent = new Intent(app, ImGroupChatDetailActivity.class)
                .putExtra("bbs_param_join_group_chat_flag", joinFlag).putExtra("bbs_param_group", group);
        return Robolectric.buildActivity(ImGroupChatDetailActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newUserSignsInJoinsSeesMembersMutesAndQuits() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ImGroupChatDetailActivity detail = open(-1);
        assertTrue(waitFor(() -> "唐诗".equals(text(detail, R.id.group_name))));
        assertEquals("加入群聊", text(detail, R.id.title_only_bar_name));

        detail.findViewById(R.id.confirm_join_group_chat_btn).performClick();
        Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) loginActivity.findViewById(R.id.login_user_id)).setText("u1");
        ((EditText) loginActivity.findViewById(R.id.login_nickname)).setText("李白");
        loginActivity.findViewById(R.id.login_button).performClick();
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> RongIM.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED));

        detail.findViewById(R.id.confirm_join_group_chat_btn).performClick();
        assertTrue(waitFor(() -> server.isMember("g1", "u1")));
        assertTrue(waitFor(() -> detail.findViewById(R.id.quit_group_chat_btn).getVisibility() == View.VISIBLE));
        assertEquals("已加入群聊", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("broadcast_user_join_group_chat:g1"), broadcasts);
        assertEquals("唐诗", text(detail, R.id.title_only_bar_name));
        assertEquals("群聊成员（2人）", text(detail, R.id.group_chat_member_count));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.group_chat_ntf_forbidden_layout).getVisibility());

        detail.findViewById(R.id.group_chat_member_list_btn).performClick();
        Intent members = shadowOf(detail).getNextStartedActivity();
        assertEquals(GroupChatMemberActivity.MODE_VIEW, members.getIntExtra("bbs_param_from_group_chat_flag", 0));
        GroupChatMemberActivity list = Robolectric.buildActivity(GroupChatMemberActivity.class, members).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.member_list);
        assertTrue(waitFor(() -> listView.getAdapter().getCount() == 2));

        detail.findViewById(R.id.group_chat_ntf_togglebutton).performClick();
        Conversation.ConversationNotificationStatus[] status = new Conversation.ConversationNotificationStatus[1];
        assertTrue(waitFor(() -> {
            RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, "g1",
                    new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                        @Override
                        public void onSuccess(Conversation.ConversationNotificationStatus s) {
                            status[0] = s;
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
            return status[0] == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        }));
        assertTrue(detail.ntfToggle.isChecked());

        detail.findViewById(R.id.quit_group_chat_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        assertTrue(waitFor(() -> !server.isMember("g1", "u1") && detail.isFinishing()));
        assertEquals("broadcast_user_quit_group_chat:g1", broadcasts.get(1));
    }

    @Test
    public void showsTheGroupInTraditionalTextAndOpensItsLinks() {
        for (int i = 2; i <= 8; i++) {
            server.addUser("m" + i, "成员" + i);
            server.addMember("g1", "m" + i);
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("traditional_chinese", true).commit();
        ImGroupChatDetailActivity detail = open(-2);
        assertTrue(waitFor(() -> "唐詩".equals(text(detail, R.id.group_name))));
        assertEquals("王维", text(detail, R.id.group_user_info_nickname));
        assertTrue(waitFor(() -> "群聊成员（8人）".equals(text(detail, R.id.group_chat_member_count))));
        assertEquals(6, ((LinearLayout) detail.findViewById(R.id.group_chat_member_list)).getChildCount());
        for (int id : new int[]{R.id.confirm_join_group_chat_btn, R.id.quit_group_chat_btn, R.id.group_chat_ntf_forbidden_layout}) {
            assertEquals(View.GONE, detail.findViewById(id).getVisibility());
        }

        detail.findViewById(R.id.group_user_info_btn).performClick();
        Intent owner = shadowOf(detail).getNextStartedActivity();
        assertEquals(NetUserInfoActivity.class.getName(), owner.getComponent().getClassName());
        assertEquals("u9", owner.getStringExtra("bbs_param_user_id"));
        NetUserInfoActivity profile = Robolectric.buildActivity(NetUserInfoActivity.class, owner).setup().get();
        assertEquals("王维", text(profile, R.id.info_name));
        profile.findViewById(R.id.info_button).performClick();
        assertEquals("rong://com.kk.poemteahouse/conversation/private?targetId=u9&title=%E7%8E%8B%E7%BB%B4",
                shadowOf(profile).getNextStartedActivity().getDataString());

        detail.findViewById(R.id.chat_to_bbs_group_btn).performClick();
        Intent bbs = shadowOf(detail).getNextStartedActivity();
        assertTrue(bbs.getBooleanExtra("bbs_param_from_group_chat_flag", false));
        Group sent = bbs.getParcelableExtra("bbs_param_group");
        sent.setName(" ");
        bbs.putExtra("bbs_param_group", sent);
        BBSViewGroupActivity board = Robolectric.buildActivity(BBSViewGroupActivity.class, bbs).setup().get();
        assertTrue(waitFor(() -> "唐诗".equals(text(board, R.id.title_only_bar_name))));
    }
}
