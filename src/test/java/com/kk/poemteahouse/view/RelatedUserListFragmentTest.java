/*
 * Tests the fans and follows lists that RelatedUserListFragment shows inside a user's public
 * profile or the signed-in user's own profile. The tests cover paging through a footer, refresh,
 * empty texts in simplified and traditional Chinese, the follow-status icon on each row, opening
 * profiles, and following or unfollowing after sign-in. Users a, b, x, y, z and w exist in every
 * test, and addFollow's first argument follows the second.
 */
package com.kk.poemteahouse.view;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.activity.LoginActivity;
import com.kk.poemteahouse.activity.MineInfoActivity;
import com.kk.poemteahouse.activity.NetUserInfoActivity;
import com.kk.poemteahouse.net.netbean.RelatedUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import static com.kk.poemteahouse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RelatedUserListFragmentTest {
    private ApiServer server;
    /**
     * Holds the activity most recently built by open(); shown() and current() read the fragment
     * from it.
     */
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        server = com.kk.poemteahouse.TestSupport.startServer();
        for (String id : new String[] {"a", "b", "x", "y", "z", "w"}) {
            server.addUser(id, "名" + id);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts the host activity for profile uid, or the own profile when uid is null, and returns
     * the fragment once its first load has ended.
     */
    private RelatedUserListFragment open(Class<? extends FragmentActivity> c, String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("bbs_param_user_id", uid);
        host = Robolectric.buildActivity(c, intent).setup().get();
        return shown();
    }

    /**
     * Optionally clicks a tab button first, then waits until the list has users or has created its
     * empty view.
     */
    private RelatedUserListFragment shown(int... tab) {
        if (tab.length > 0) {
            host.findViewById(tab[0]).performClick();
        }
        var f = current();
        assertTrue(waitFor(() -> !f.users.isEmpty() || f.emptyView != null));
        return f;
    }

    private RelatedUserListFragment current() {
        // Idling the main looper lets the fragment transaction from a tab click run before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (RelatedUserListFragment) host.getSupportFragmentManager().findFragmentById(R.id.relate_user_container);
    }

    private static RelatedUser user(RelatedUserListFragment f, String id) {
        // get() throws if no listed user has the id.
        return f.users.stream().filter(u -> u.getUserId().equals(id)).findFirst().get();
    }

    private static View row(RelatedUserListFragment f, String id, View recycled) {
        return f.adapter.getView(f.users.indexOf(user(f, id)), recycled, f.listView);
    }

    /**
     * Each pair is follower then followee, one character each, so "ab" means a follows b.
     */
    private void follow(String... pairs) {
        for (String p : pairs) {
            server.addFollow(p.substring(0, 1), p.substring(1));
        }
    }

    private static View button(View row) {
        return row.findViewById(R.id.related_user_item_focus_btn);
    }

    private static View button(RelatedUserListFragment f, String id) {
        return button(row(f, id, null));
    }

    private static int icon(View b) {
        return shadowOf(((ImageButton) b).getDrawable()).getCreatedFromResId();
    }

    private static String emptyText(RelatedUserListFragment f) {
        return ((TextView) f.emptyView.findViewById(R.id.item_nodata_text)).getText().toString();
    }

    @Test
    public void pagesRefreshesAndShowsEmptyTexts() {
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).login("a", "名a");
        // b gets 25 fans: the first load shows 20, the footer adds the last 5, and a further click
        // leaves 25 with pageNo at 2; a refresh goes back to the first 20 and pageNo 1.
        for (int i = 0; i < 25; i++) {
            server.addUser("f" + i, "粉" + i);
            server.addFollow("f" + i, "b");
        }
        var f = open(NetUserInfoActivity.class, "b");
        assertEquals(20, f.users.size());
        View footer = ((ViewGroup) f.listView.getAdapter().getView(f.listView.getCount() - 1, null, f.listView)).getChildAt(0);
        footer.performClick();
        assertTrue(waitFor(() -> f.users.size() == 25));
        footer.performClick();
        assertTrue(waitFor(() -> f.pageNo == 2));
        assertEquals(25, f.users.size());
        f.listView.startRefresh();
        assertTrue(waitFor(() -> f.users.size() == 20 && f.pageNo == 1));

        // b follows nobody, so the follows tab shows the third-person empty text; turning on
        // traditional_chinese changes that text on the next load.
        assertEquals("他还没有关注任何人", emptyText(shown(R.id.relate_user_follows_btn)));
        PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("traditional_chinese", true).commit();
        assertEquals("他還沒有關注任何人", emptyText(shown(R.id.relate_user_follows_btn)));

        ShadowLog.clear();
        // On the own profile both empty texts switch to second person, and the Analytics log
        // records both the fans and the follows tab events.
        assertEquals("還沒有人關注你", emptyText(open(MineInfoActivity.class, null)));
        assertEquals("你還沒有關注任何人", emptyText(shown(R.id.relate_user_follows_btn)));
        String log = ShadowLog.getLogsForTag("Analytics").toString();
        assertTrue(log, log.contains("bbs_usercenter_fans") && log.contains("bbs_usercenter_focus"));

        // With no active network, the fans tab never creates its empty view.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.findViewById(R.id.relate_user_fans_btn).performClick();
        var offline = current();
        assertFalse(waitFor(() -> offline.emptyView != null));
    }

    @Test
    public void rowsShowFollowStatusAndOpenProfiles() {
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).login("a", "名a");
        // All five other users follow b; a follows y, z follows a, and a and w follow each other.
        follow("ab", "xb", "yb", "zb", "wb", "ay", "za", "aw", "wa");
        var f = open(NetUserInfoActivity.class, "b");
        assertEquals(5, f.users.size());
        // The signed-in user's own row hides the follow button; reusing that row for x shows the
        // button again, so getView resets visibility on recycled rows.
        View self = row(f, "a", null);
        assertEquals("名a", ((TextView) self.findViewById(R.id.related_user_item_name)).getText().toString());
        assertEquals(View.GONE, button(self).getVisibility());
        View recycled = button(row(f, "x", self));
        assertEquals(View.VISIBLE, recycled.getVisibility());
        assertEquals(R.drawable.bbs_item_focus_user_slt, icon(recycled));
        // Icons by relation to a: no follow either way (x) or only being followed (z) shows the
        // plain follow icon, following (y) the already icon, and mutual (w) the each-other icon.
        assertEquals(R.drawable.bbs_item_focus_user_already_slt, icon(button(f, "y")));
        assertEquals(R.drawable.bbs_item_focus_user_slt, icon(button(f, "z")));
        assertEquals(R.drawable.bbs_item_focus_user_eachother_slt, icon(button(f, "w")));

        int header = f.listView.getHeaderViewsCount();
        // Clicking one's own row opens MineInfoActivity, and another user's row opens their public
        // profile with their id.
        f.listView.performItemClick(null, header + f.users.indexOf(user(f, "a")), 0);
        assertEquals(MineInfoActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        f.listView.performItemClick(null, header + f.users.indexOf(user(f, "x")), 0);
        Intent profile = shadowOf(host).getNextStartedActivity();
        assertEquals(NetUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("x", profile.getStringExtra("bbs_param_user_id"));
    }

    @Test
    public void followsAndUnfollowsAfterSigningIn() {
        // b follows x, y and z; the viewer starts as a guest, so the first follow tap opens the
        // login screen.
        follow("bx", "by", "bz");
        open(NetUserInfoActivity.class, "b");
        var f = shown(R.id.relate_user_follows_btn);
        button(f, "x").performClick();
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((TextView) activity.findViewById(R.id.login_user_id)).setText("a");
        ((TextView) activity.findViewById(R.id.login_nickname)).setText("名a");
        activity.findViewById(R.id.login_button).performClick();
        assertTrue(activity.isFinishing());
        // After signing in as a and refreshing, z, who follows a, has status 3; following x then
        // gives 2, and following z gives 4.
        follow("za", "ay");
        f.listView.startRefresh();
        assertTrue(waitFor(() -> user(f, "z").getFollowStatus() == 3));

        button(f, "x").performClick();
        assertTrue(waitFor(() -> user(f, "x").getFollowStatus() == 2));
        assertTrue(server.isFollowing("a", "x"));
        assertEquals(R.drawable.bbs_item_focus_user_already_slt, icon(button(f, "x")));
        button(f, "z").performClick();
        assertTrue(waitFor(() -> user(f, "z").getFollowStatus() == 4));

        // Unfollowing asks for confirmation: the negative button keeps the follow, and the
        // positive one removes it and sets status 1.
        button(f, "y").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_btn).performClick();
        assertTrue(server.isFollowing("a", "y"));
        button(f, "y").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        assertTrue(waitFor(() -> user(f, "y").getFollowStatus() == 1));
        assertFalse(server.isFollowing("a", "y"));
        assertEquals(R.drawable.bbs_item_focus_user_slt, icon(button(f, "y")));

        // a's own follows list now holds x and z.
        open(MineInfoActivity.class, null);
        assertEquals(2, shown(R.id.relate_user_follows_btn).users.size());

        // The fragment from b's profile is still the one clicked here; an empty server gives the
        // 用户不存在 toast and a stopped server the general failure toast.
        server.clear();
        button(f, "y").performClick();
        assertTrue(waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast())));
        server.stop();
        button(f, "y").performClick();
        assertTrue(waitFor(() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
    }
}
