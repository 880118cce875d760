package com.kk.poemteahouse.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.TestSupport;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.activity.MainActivity;
import com.kk.poemteahouse.data.im.GroupChatState;
import com.kk.poemteahouse.net.netbean.Group;
import com.kk.poemteahouse.service.GroupChatNtfService;
import com.kk.poemteahouse.util.DictUtils;
import com.kk.poemteahouse.util.SoundPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.ImServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import server.ApiServer;

import java.io.StringReader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityTabTest {

    private ApiServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        for (int i = 1; i <= 7; i++) {
            server.addUser("u" + i, "用户" + i);
        }
        StringBuilder seed = new StringBuilder("{groups:[{groupId:b1,name:诗词鉴赏,createdUserId:u7}");
        for (int g = 1; g <= 6; g++) {
            seed.append(",{groupId:g" + g + ",name:唐诗" + g + ",chat:true,description:简介" + g + ",createdUserId:u" + g + "}");
        }
        server.loadSeed(new StringReader(seed + "]}"));
        // members: g1 7 (u1..u7), g2 6 (u2..u7), ... g6 2: the hot list is g1..g5
        for (int g = 1; g <= 6; g++) {
            for (int m = g; m <= 7; m++) {
                server.addMember("g" + g, "u" + m);
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static BbsCommunityFragment community(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        for (int i = 0; ; i++) {
            if (adapter.getItem(i) instanceof BbsCommunityFragment) {
                pager.setCurrentItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return (BbsCommunityFragment) adapter.getItem(i);
            }
        }
    }

    private static Fragment page(BbsCommunityFragment f, int i) {
        return f.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_id + ":" + i);
    }

    private static void signInWithIm(String uid) {
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).login(uid, "用户");
        RongIM.connect(ImServer.issueToken(uid), new RongIMClient.ConnectCallback() {
            public void onTokenIncorrect() {
            }

            public void onSuccess(String s) {
            }

            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        TestSupport.waitFor(() -> uid.equals(ImServer.getConnectedUserId()));
    }

    private static String row(HotGroupChatFragment hot, int i, int id) {
        View v = hot.adapter.getView(i, null, hot.listView);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void childPagerWaitsForVisibilityTabsSwitchAndToggleIsForSignedInOnPage0() {
        BbsCommunityFragment hidden = new BbsCommunityFragment();
        hidden.setUserVisibleHint(false);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hidden).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ViewPager child = (ViewPager) hidden.getView().findViewById(R.id.viewpager_id);
        assertNull(child.getAdapter());
        hidden.setUserVisibleHint(true);
        assertNotNull(child.getAdapter());

        BbsCommunityFragment guest = community(launch());
        assertEquals(View.GONE, guest.groupChatNtfButton.getVisibility());
        guest.tabBbsGroupButton.performClick();
        assertEquals(View.GONE, guest.groupChatNtfButton.getVisibility());

        AccountManager.getInstance(app).login("u1", "用户1");
        BbsCommunityFragment f = community(launch());
        ViewPager pager = (ViewPager) f.getView().findViewById(R.id.viewpager_id);
        assertTrue(f.tabGroupChatButton.isSelected());
        assertEquals(View.VISIBLE, f.groupChatNtfButton.getVisibility());
        f.tabBbsGroupButton.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(f.tabBbsGroupButton.isSelected() && !f.tabGroupChatButton.isSelected());
        assertEquals(app.getResources().getColor(R.color.const_white), f.tabBbsGroupButton.getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.yellow_cead53), f.tabGroupChatButton.getCurrentTextColor());
        assertEquals(View.GONE, f.groupChatNtfButton.getVisibility());
        f.tabGroupChatButton.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(f.tabGroupChatButton.isSelected() && !f.tabBbsGroupButton.isSelected());
        assertEquals(app.getResources().getColor(R.color.const_white), f.tabGroupChatButton.getCurrentTextColor());
        assertEquals(View.VISIBLE, f.groupChatNtfButton.getVisibility());
    }

    @Test
    public void page0BecomesTheConversationListOnceImIsActive() {
        MainActivity main = launch();
        BbsCommunityFragment f = community(main);
        assertTrue(page(f, 0) instanceof HotGroupChatFragment);
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent("broadcast_im_message_received"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(f, 0) instanceof HotGroupChatFragment);
        GroupChatState.hasImActivity = true;
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("broadcast_im_message_received"));
        assertTrue(TestSupport.waitFor(() -> page(f, 0) instanceof ConversationListFragment));
    }

    @Test
    public void hotGroupsShowAndOpenByRoleAndFollowBroadcasts() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("traditional_chinese", true).commit();
        HotGroupChatFragment hot = (HotGroupChatFragment) page(community(launch()), 0);
        assertTrue(TestSupport.waitFor(() -> hot.groupChats.size() == 5));
        assertEquals(5, hot.adapter.getCount());
        assertEquals("唐詩1", row(hot, 0, R.id.recm_group_chat_name));
        assertEquals("7人", row(hot, 0, R.id.recm_group_chat_count));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("traditional_chinese", false).commit();
        signInWithIm("u2");
        Message msg = Message.obtain("g2", Conversation.ConversationType.GROUP, TextMessage.obtain("床前明月光"));
        msg.setSenderUserId("u3");
        msg.setSentTime(1717200000000L);
        ImServer.deliver(msg);
        MainActivity main = launch();
        HotGroupChatFragment h = (HotGroupChatFragment) page(community(main), 0);
        TestSupport.waitFor(() -> h.groupChats.size() == 5);
        assertEquals("唐诗1", row(h, 0, R.id.recm_group_chat_name));
        TestSupport.waitFor(() -> h.latestMessages.containsKey("g2"));
        assertEquals("床前明月光", row(h, 1, R.id.recm_group_chat_latest_msg));
        assertEquals(DictUtils.formatTime(1717200000000L, app), row(h, 1, R.id.recm_group_chat_time));
        assertEquals("简介1", row(h, 0, R.id.recm_group_chat_latest_msg));

        // u2 is a member of g1, the creator of g2, not in g3
        h.listView.performItemClick(null, 3, 0);
        Intent chat = shadowApp.getNextStartedActivity();
        assertEquals("rong", chat.getData().getScheme());
        assertEquals("g2", chat.getData().getQueryParameter("targetId"));
        h.listView.performItemClick(null, 4, 0);
        Intent detail = shadowApp.getNextStartedActivity();
        assertEquals(-1, detail.getIntExtra("bbs_param_join_group_chat_flag", 0));
        Group g = detail.getParcelableExtra("bbs_param_group");
        assertEquals("g3", g.getGroupId());
        assertEquals(1, g.getShouldLoadFromNetwork());

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(main);
        lbm.sendBroadcastSync(new Intent("broadcast_user_join_group_chat").putExtra("bbs_param_group_id", "g3"));
        assertEquals(0, h.groupChats.get(2).getRole());
        lbm.sendBroadcastSync(new Intent("broadcast_user_quit_group_chat").putExtra("bbs_param_group_id", "g2"));
        assertEquals(-1, h.groupChats.get(1).getRole());
        AccountManager.getInstance(app).logout();
        assertTrue(TestSupport.waitFor(() -> h.groupChats.size() == 5 && h.groupChats.get(0).getRole() == -2));

        server.addGroup("g9", "新群", "u7");
        for (int i = 1; i <= 8; i++) {
            server.addMember("g9", "u" + i);
        }
        h.listView.startRefresh();
        assertTrue(TestSupport.waitFor(() -> h.groupChats.size() == 5 && "g9".equals(h.groupChats.get(0).getGroupId())));
    }

    @Test
    public void resumeFetchesRolesOfUncachedGroupConversations() {
        signInWithIm("u1");
        for (String gid : new String[] {"g1", "g2"}) {
            Message msg = Message.obtain(gid, Conversation.ConversationType.GROUP, TextMessage.obtain("hi"));
            msg.setSenderUserId("u3");
            ImServer.deliver(msg);
        }
        GroupChatState.groupRoles.put("g2", 7);
        launch();
        assertTrue(TestSupport.waitFor(() -> Integer.valueOf(1).equals(GroupChatState.groupRoles.get("g1"))));
        assertEquals(Integer.valueOf(7), GroupChatState.groupRoles.get("g2"));
    }

    @Test
    public void soundToggleSetsEveryGroupThenFlipsOnceAndRecoversFromFailure() throws Exception {
        int[] finished = new int[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                finished[0]++;
            }
        }, new IntentFilter("broadcast_group_chat_ntf_finish"));
        signInWithIm("u2"); // in g1 and g2
        BbsCommunityFragment f = community(launch());
        f.groupChatNtfButton.performClick();
        assertFalse(f.groupChatNtfButton.isEnabled());
        assertTrue(TestSupport.waitFor(() -> shadowApp.peekNextStartedService() != null));
        GroupChatNtfService service = Robolectric.setupService(GroupChatNtfService.class);
        for (int id = 1; id <= 2; id++) {
            Intent start = shadowApp.getNextStartedService();
            assertFalse(start.getBooleanExtra("bbs_param_group_chat_ntf_flag", true));
            service.onStartCommand(start, 0, id);
        }
        assertNull(shadowApp.getNextStartedService());
        assertTrue(TestSupport.waitFor(() -> f.groupChatNtfButton.isEnabled()));
        assertEquals(1, finished[0]);
        assertFalse(GroupChatState.soundEnabled || SoundPrefs.isSoundEnabled(app));
        assertEquals(R.drawable.group_chat_sound_nofity, shadowOf(f.groupChatNtfButton.getDrawable()).getCreatedFromResId());
        for (String gid : new String[] {"g1", "g2"}) {
            Conversation.ConversationNotificationStatus[] status = new Conversation.ConversationNotificationStatus[1];
            RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, gid,
                    new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                        public void onSuccess(Conversation.ConversationNotificationStatus s) {
                            status[0] = s;
                        }

                        public void onError(RongIMClient.ErrorCode e) {
                        }
                    });
            TestSupport.waitFor(() -> status[0] != null);
            assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, status[0]);
        }

        server.stop();
        f.groupChatNtfButton.performClick();
        assertTrue(TestSupport.waitFor(() -> f.groupChatNtfButton.isEnabled()));
        assertEquals(app.getString(R.string.network_disabled), ShadowToast.getTextOfLatestToast());
        assertFalse(GroupChatState.soundEnabled);

        server = TestSupport.startServer();
        AccountManager.getInstance(app).login("u8", "无群");
        BbsCommunityFragment none = community(launch());
        none.groupChatNtfButton.performClick();
        assertTrue(TestSupport.waitFor(() -> none.groupChatNtfButton.isEnabled()));
        assertTrue(GroupChatState.soundEnabled && SoundPrefs.isSoundEnabled(app));
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void groupListOpensGroupsAndCreators() {
        BbsCommunityFragment f = community(launch());
        f.tabBbsGroupButton.performClick();
        GroupListFragment list = (GroupListFragment) page(f, 1);
        assertTrue(TestSupport.waitFor(() -> list.groups.size() == 7));
        list.listView.performItemClick(null, 1, 0);
        Intent open = shadowApp.getNextStartedActivity();
        assertEquals("com.kk.poemteahouse.activity.BBSViewGroupActivity", open.getComponent().getClassName());
        assertEquals("b1", ((Group) open.getParcelableExtra("bbs_param_group")).getGroupId());
        View row = list.listView.getAdapter().getView(1, null, list.listView);
        row.findViewById(R.id.group_author_name).performClick();
        Intent user = shadowApp.getNextStartedActivity();
        assertEquals("com.kk.poemteahouse.activity.NetUserInfoActivity", user.getComponent().getClassName());
        assertEquals("u7", user.getStringExtra("bbs_param_user_id"));
        assertEquals("用户7", user.getStringExtra("bbs_param_user_nickname"));
    }
}
