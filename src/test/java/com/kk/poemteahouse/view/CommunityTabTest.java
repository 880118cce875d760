/*
 * Exercises the community tab of MainActivity: its child pager with a hot group-chat list on page
 * 0 and a group list on page 1, the tab buttons that switch between them, and the button that
 * turns group chat sound on or off through GroupChatNtfService. setUp seeds one plain group b1 and
 * six chat groups g1..g6 whose member counts fall from 7 to 2. Tests sign in through launch(),
 * reach the fragment through community(), and push IM messages with deliver(). Static state in
 * GroupChatState is read and set directly between steps.
 */
package com.kk.poemteahouse.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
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
import org.robolectric.android.controller.ActivityController;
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
    /**
     * The shadow records every activity and service the app starts, whichever component starts it.
     */
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Only g1..g6 are marked as chats; b1 is a plain group created by u7.
        StringBuilder seed = new StringBuilder("{groups:[{groupId:b1,name:诗词鉴赏,createdUserId:u7}");
        for (int g = 1; g <= 6; g++) {
            // Each uN is created together with gN and becomes its creator; u7 is added after the
            // loop.
            server.addUser("u" + g, "用户" + g);
            seed.append(",{groupId:g" + g + ",name:唐诗" + g + ",chat:true,description:简介" + g + ",createdUserId:u" + g + "}");
        }
        server.addUser("u7", "用户7");
        server.loadSeed(new StringReader(seed + "]}"));
        // g1 has u1..u7, g2 u2..u7, ...: the hot list is g1..g5
        for (int g = 1; g <= 6; g++) {
            // Since m starts at g, gN holds uN..u7, which is 8 − N members: 7 for g1, 2 for g6.
            for (int m = g; m <= 7; m++) {
                server.addMember("g" + g, "u" + m);
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // uid null: a guest
    private ActivityController<MainActivity> launch(String uid) {
        // The nickname is set to the id itself.
        if (uid != null) {
            AccountManager.getInstance(app).login(uid, uid);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // For a signed-in user this waits until the IM server reports that user connected; for a
        // guest the condition is true at once.
        TestSupport.waitFor(() -> uid == null || uid.equals(ImServer.getConnectedUserId()));
        return main;
    }

    private static BbsCommunityFragment community(ActivityController<MainActivity> main) {
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.main_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        int i = 0;
        // The loop has no upper bound; it stops at the first page whose item is a
        // BbsCommunityFragment.
        while (!(adapter.getItem(i) instanceof BbsCommunityFragment)) {
            i++;
        }
        pager.setCurrentItem(i);
        TestSupport.waitFor(() -> true);
        return (BbsCommunityFragment) adapter.getItem(i);
    }

    private static Fragment page(BbsCommunityFragment f, int i) {
        // Child pages are found by FragmentPagerAdapter's tag in the fragment's child manager, so
        // a page not yet created gives null.
        return f.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_id + ":" + i);
    }

    /**
     * Every test message comes from u7, a member of all six chat groups; the send time feeds the
     * hot list's time column.
     */
    private static void deliver(String groupId, String text, long time) {
        Message msg = Message.obtain(groupId, Conversation.ConversationType.GROUP, TextMessage.obtain(text));
        msg.setSenderUserId("u7");
        msg.setSentTime(time);
        ImServer.deliver(msg);
    }

    /**
     * Builds a fresh row view for adapter index i (not list position) and reads one TextView from
     * it.
     */
    private static String row(HotGroupChatFragment hot, int i, int id) {
        View v = hot.adapter.getView(i, null, hot.listView);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void childPagerWaitsForVisibilityTabsSwitchAndToggleIsForSignedInOnPage0() {
        // A fragment added while not visible to the user leaves its child pager without an
        // adapter, and setting the hint to true creates the adapter at once.
        BbsCommunityFragment hidden = new BbsCommunityFragment();
        hidden.setUserVisibleHint(false);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hidden).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ViewPager child = (ViewPager) hidden.getView().findViewById(R.id.viewpager_id);
        assertNull(child.getAdapter());
        hidden.setUserVisibleHint(true);
        assertNotNull(child.getAdapter());

        // Guests never see the sound toggle.
        BbsCommunityFragment guest = community(launch(null));
        assertEquals(View.GONE, guest.groupChatNtfButton.getVisibility());

        BbsCommunityFragment f = community(launch("u1"));
        ViewPager pager = (ViewPager) f.getView().findViewById(R.id.viewpager_id);
        int white = app.getResources().getColor(R.color.const_white);
        int yellow = app.getResources().getColor(R.color.yellow_cead53);
        assertTrue(f.tabGroupChatButton.isSelected());
        assertEquals("the app font", Typeface.createFromAsset(app.getAssets(), "fonts/app_font.ttf"), f.tabGroupChatButton.getTypeface());
        assertEquals(View.VISIBLE, f.groupChatNtfButton.getVisibility());
        // Switching to the group list tab selects page 1, swaps the white and yellow text colours
        // and hides the toggle; switching back restores all three.
        f.tabBbsGroupButton.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(f.tabBbsGroupButton.isSelected() && !f.tabGroupChatButton.isSelected());
        assertEquals(white, f.tabBbsGroupButton.getCurrentTextColor());
        assertEquals(yellow, f.tabGroupChatButton.getCurrentTextColor());
        assertEquals(View.GONE, f.groupChatNtfButton.getVisibility());
        f.tabGroupChatButton.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(f.tabGroupChatButton.isSelected() && !f.tabBbsGroupButton.isSelected());
        assertEquals(white, f.tabGroupChatButton.getCurrentTextColor());
        assertEquals(View.VISIBLE, f.groupChatNtfButton.getVisibility());
    }

    @Test
    public void aReceivedMessageTurnsPage0IntoTheConversationList() {
        BbsCommunityFragment f = community(launch("u1"));
        assertTrue(page(f, 0) instanceof HotGroupChatFragment);
        // Once a group message arrives, page 0 is replaced by the IM conversation list and the
        // shared hasImActivity flag is set.
        deliver("g1", "你好", 0);
        assertTrue(TestSupport.waitFor(() -> page(f, 0) instanceof ConversationListFragment));
        assertTrue(GroupChatState.hasImActivity);
    }

    @Test
    public void hotGroupsShowAndOpenByRoleAndFollowBroadcasts() {
        // With traditional_chinese on, names are shown converted, so 唐诗1 appears as 唐詩1, and the
        // count row shows all seven members of g1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("traditional_chinese", true).commit();
        HotGroupChatFragment hot = (HotGroupChatFragment) page(community(launch(null)), 0);
        assertTrue(TestSupport.waitFor(() -> hot.groupChats.size() == 5));
        assertEquals("唐詩1", row(hot, 0, R.id.recm_group_chat_name));
        assertEquals("7人", row(hot, 0, R.id.recm_group_chat_count));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("traditional_chinese", false).commit();
        // u2 receives a message in g2; with the flag then cleared, the relaunch keeps the hot list
        // on page 0 while g2 still has a latest message.
        launch("u2");
        deliver("g2", "床前明月光", 1717200000000L);
        TestSupport.waitFor(() -> GroupChatState.hasImActivity);
        GroupChatState.hasImActivity = false; // a user whose messages came before the flag
        ActivityController<MainActivity> main = launch("u2");
        HotGroupChatFragment h = (HotGroupChatFragment) page(community(main), 0);
        assertTrue(TestSupport.waitFor(() -> h.groupChats.size() == 5 && h.latestMessages.containsKey("g2")));
        // A row falls back to the group description when the group has no latest message (g1), and
        // shows the message text and its formatted time when it has one (g2).
        assertEquals("简介1", row(h, 0, R.id.recm_group_chat_latest_msg));
        assertEquals("床前明月光", row(h, 1, R.id.recm_group_chat_latest_msg));
        assertEquals(DictUtils.formatTime(1717200000000L, app), row(h, 1, R.id.recm_group_chat_time));

        // u2 is a member of g1, the creator of g2, not in g3 (list positions: 2 headers first)
        h.listView.performItemClick(null, 3, 0);
        Intent chat = shadowApp.getNextStartedActivity();
        assertEquals("g2", chat.getData().getQueryParameter("targetId"));
        // For g3, which u2 has not joined, the chat detail opens with join flag -1 and a group
        // marked to load from the network.
        h.listView.performItemClick(null, 4, 0);
        Intent detail = shadowApp.getNextStartedActivity();
        assertEquals(-1, detail.getIntExtra("bbs_param_join_group_chat_flag", 0));
        Group g = detail.getParcelableExtra("bbs_param_group");
        assertEquals("g3", g.getGroupId());
        assertEquals(1, g.getShouldLoadFromNetwork());

        // Join and quit broadcasts update the cached rows in place before sendBroadcastSync
        // returns: role 0 after joining g3 and -1 after quitting g2; logging out reloads the list
        // with role -2.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        lbm.sendBroadcastSync(new Intent("broadcast_user_join_group_chat").putExtra("bbs_param_group_id", "g3"));
        assertEquals(0, h.groupChats.get(2).getRole());
        lbm.sendBroadcastSync(new Intent("broadcast_user_quit_group_chat").putExtra("bbs_param_group_id", "g2"));
        assertEquals(-1, h.groupChats.get(1).getRole());
        AccountManager.getInstance(app).logout();
        assertTrue(TestSupport.waitFor(() -> h.groupChats.size() == 5 && h.groupChats.get(0).getRole() == -2));

        // g9 gets the seven members u1..u7 besides its creator u8, and after the refresh it tops
        // the hot list while the list still shows five groups.
        server.addGroup("g9", "新群", "u8");
        for (int i = 1; i <= 7; i++) {
            server.addMember("g9", "u" + i);
        }
        h.listView.startRefresh();
        h.listView.layout(0, 0, 360, 600); // before the answer
        assertTrue(TestSupport.waitFor(() -> h.groupChats.size() == 5 && "g9".equals(h.groupChats.get(0).getGroupId())));
    }

    @Test
    public void resumeFetchesRolesOfUncachedGroupConversations() {
        // On resume, roles are fetched only for group conversations missing from
        // GroupChatState.groupRoles: g1 gets 1, as u1 created it, while the preset 7 for g2 is
        // left as it is.
        ActivityController<MainActivity> main = launch("u1");
        community(main);
        deliver("g1", "hi", 0);
        deliver("g2", "hi", 0);
        GroupChatState.groupRoles.put("g2", 7);
        main.pause().resume();
        assertTrue(TestSupport.waitFor(() -> Integer.valueOf(1).equals(GroupChatState.groupRoles.get("g1"))));
        assertEquals(Integer.valueOf(7), GroupChatState.groupRoles.get("g2"));
    }

    @Test
    public void soundToggleSetsEveryGroupThenFlipsOnceAndRecoversFromFailure() throws Exception {
        // The finish broadcast counter is held in an array so the anonymous receiver can change
        // it.
        int[] finished = new int[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                finished[0]++;
            }
        }, new IntentFilter("broadcast_group_chat_ntf_finish"));
        BbsCommunityFragment f = community(launch("u2")); // in g1 and g2
        // The click disables the button and starts the service once for each group of u2, each
        // time with the flag false, meaning sound off.
        f.groupChatNtfButton.performClick();
        assertFalse(f.groupChatNtfButton.isEnabled());
        assertTrue(TestSupport.waitFor(() -> shadowApp.peekNextStartedService() != null));
        // The service is driven by hand: each started intent is passed to onStartCommand, with
        // start ids 1 and 2.
        GroupChatNtfService service = Robolectric.setupService(GroupChatNtfService.class);
        for (int id = 1; id <= 2; id++) {
            Intent start = shadowApp.getNextStartedService();
            assertFalse(start.getBooleanExtra("bbs_param_group_chat_ntf_flag", true));
            service.onStartCommand(start, 0, id);
        }
        // After both groups are done the button is enabled again, exactly one finish broadcast was
        // sent, sound is off in both the shared flag and the stored preference, and the icon is
        // group_chat_sound_nofity.
        assertTrue(TestSupport.waitFor(() -> f.groupChatNtfButton.isEnabled()));
        assertEquals(1, finished[0]);
        assertFalse(GroupChatState.soundEnabled || SoundPrefs.isSoundEnabled(app));
        assertEquals(R.drawable.group_chat_sound_nofity, shadowOf(f.groupChatNtfButton.getDrawable()).getCreatedFromResId());
        Object[] status = new Object[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            // Reads each conversation's notification status back from the IM client; g1 and g2
            // must both be DO_NOT_DISTURB.
            RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, "g" + (i + 1),
                    new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                        public void onSuccess(Conversation.ConversationNotificationStatus s) {
                            status[n] = s;
                        }

                        public void onError(RongIMClient.ErrorCode e) {
                        }
                    });
        }
        TestSupport.waitFor(() -> status[1] != null);
        assertArrayEquals(new Object[] {Conversation.ConversationNotificationStatus.DO_NOT_DISTURB,
                Conversation.ConversationNotificationStatus.DO_NOT_DISTURB}, status);

        // With the server stopped, the click ends with the network_disabled toast and the button
        // enabled again, and sound stays off.
        server.stop();
        f.groupChatNtfButton.performClick();
        assertTrue(TestSupport.waitFor(() -> f.groupChatNtfButton.isEnabled()));
        assertEquals(app.getString(R.string.network_disabled), ShadowToast.getTextOfLatestToast());
        assertFalse(GroupChatState.soundEnabled);

        // u8 is in no group on the new server, so the toggle turns sound back on directly without
        // starting any service.
        server = TestSupport.startServer();
        BbsCommunityFragment none = community(launch("u8")); // in no group
        none.groupChatNtfButton.performClick();
        assertTrue(TestSupport.waitFor(() -> none.groupChatNtfButton.isEnabled()));
        assertTrue(GroupChatState.soundEnabled && SoundPrefs.isSoundEnabled(app));
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void groupListOpensGroupsAndCreators() {
        // As a guest, page 1 lists all seven groups; list position 1 opens b1, and tapping b1's
        // author name opens u7's public profile.
        BbsCommunityFragment f = community(launch(null));
        f.tabBbsGroupButton.performClick();
        GroupListFragment list = (GroupListFragment) page(f, 1);
        assertTrue(TestSupport.waitFor(() -> list.groups.size() == 7));
        list.listView.performItemClick(null, 1, 0);
        Intent open = shadowApp.getNextStartedActivity();
        assertEquals("com.kk.poemteahouse.activity.BBSViewGroupActivity", open.getComponent().getClassName());
        assertEquals("b1", ((Group) open.getParcelableExtra("bbs_param_group")).getGroupId());
        list.listView.getAdapter().getView(1, null, list.listView).findViewById(R.id.group_author_name).performClick();
        Intent user = shadowApp.getNextStartedActivity();
        assertEquals("com.kk.poemteahouse.activity.NetUserInfoActivity", user.getComponent().getClassName());
        assertEquals("u7", user.getStringExtra("bbs_param_user_id"));
        assertEquals("用户7", user.getStringExtra("bbs_param_user_nickname"));
    }
}
