/*
 * Hosts the main screen: a ViewPager fed from the pages list, a row of equal-width text tabs built
 * alongside it, and a title-bar label with the account name. Local sign-in and sign-out broadcasts
 * refresh that label and drive the IM connection. A global broadcast shows the IM unread count,
 * and another jumps to the community page's group chat tab. Pages and tabs are added in step, so a
 * tab's index equals its page's position.
 */
package com.kk.poemteahouse.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.account.UserAccount;
import com.kk.poemteahouse.rongim.ImTokenManager;
import com.kk.poemteahouse.rongim.ImTokenStore;
import com.kk.poemteahouse.view.BbsCommunityFragment;
import com.kk.poemteahouse.view.BbsHomeFragment;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a pager of the main pages with a tab for each, and the account in the title bar.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * pages and tabs grow together in addPage. The adapter reads pages directly, so it must be
     * notified after each add.
     */
    final List<Fragment> pages = new ArrayList<>();
    private final List<TextView> tabs = new ArrayList<>();
    ViewPager pager;
    private LinearLayout tabBar;
    private TextView accountText;

    private final BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showAccount();
        }
    };

    // The home page's "more" on the hot group chats: show the community page (position 1) on its
    // group chat tab.
    private final BroadcastReceiver visitGroupChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pager.setCurrentItem(1);
            // The pager's own tag finds the page also when the activity was recreated.
            Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":1");
            View community = page == null ? null : page.getView();
            // If the community view does not exist yet, the page is shown but its tab is left as
            // it was.
            if (community != null) {
                community.findViewById(R.id.tab_group_chat).performClick();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);
        pager = (ViewPager) findViewById(R.id.main_pager);
        tabBar = (LinearLayout) findViewById(R.id.main_tabs);
        accountText = (TextView) findViewById(R.id.main_account);
        accountText.setOnClickListener(this);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The same two actions also reach imReceiver, registered in registerIm, so both receivers
        // run on each sign-in or sign-out.
        IntentFilter filter = new IntentFilter(AccountManager.ACTION_LOGIN_SUCCESS);
        filter.addAction(AccountManager.ACTION_LOGOUT);
        LocalBroadcastManager.getInstance(this).registerReceiver(accountReceiver, filter);
        showAccount();
        // The order sets the positions: home is 0 and community is 1, which visitGroupChatReceiver
        // relies on.
        addPage(new BbsHomeFragment(), R.string.bbs_home);
        addPage(new BbsCommunityFragment(), R.string.community_tab);
        IntentFilter visit = new IntentFilter("broadcast_visit_group_chat_conversation_list");
        // On Android 13 and later, broadcasts from other apps cannot trigger the jump.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(visitGroupChatReceiver, visit, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(visitGroupChatReceiver, visit);
        }
        registerIm();
    }

    // IM: connect now and after a sign-in; a forced offline signs out, a sign-out disconnects and
    // drops the token; the unread count shows in the title bar.
    private TextView unreadText;
    private final BroadcastReceiver imReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Unread counts arrive as a global broadcast. A missing extra reads as 0 and hides the
            // badge, while a count of 3 shows "3".
            if ("broadcast_im_unread_count".equals(action)) {
                int count = intent.getIntExtra("bbs_param_im_unread_count", 0);
                unreadText.setText(String.valueOf(count));
                unreadText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            } else if ("broadcast_forced_offline".equals(action)) {
                // logout sends ACTION_LOGOUT, which comes back to this receiver and clears the
                // token and the IM session.
                AccountManager.getInstance(MainActivity.this).logout();
            } else if (AccountManager.ACTION_LOGOUT.equals(action)) {
                ImTokenStore.clearToken(MainActivity.this);
                RongIM.getInstance().logout();
            } else {
                // The remaining action in the local filter is ACTION_LOGIN_SUCCESS, so a sign-in
                // connects IM with the new account.
                ImTokenManager.getInstance(MainActivity.this).connect();
            }
        }
    };

    /**
     * Registers imReceiver twice: locally for the account and offline actions, and system-wide for
     * the unread count. It then connects once at start.
     */
    private void registerIm() {
        unreadText = (TextView) findViewById(R.id.main_unread_count);
        IntentFilter filter = new IntentFilter(AccountManager.ACTION_LOGIN_SUCCESS);
        filter.addAction(AccountManager.ACTION_LOGOUT);
        filter.addAction("broadcast_forced_offline");
        LocalBroadcastManager.getInstance(this).registerReceiver(imReceiver, filter);
        IntentFilter unread = new IntentFilter("broadcast_im_unread_count");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(imReceiver, unread, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(imReceiver, unread);
        }
        ImTokenManager.getInstance(this).connect();
    }

    /** Adds a main page and its tab. */
    void addPage(Fragment page, int titleRes) {
        // The position is read before the add, so the first page gets 0; the click listener below
        // keeps that value.
        final int position = pages.size();
        pages.add(page);
        TextView tab = new TextView(this);
        tab.setText(titleRes);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // Zero width with weight 1 gives each tab an equal share of the bar.
        tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        tabs.add(tab);
        pager.getAdapter().notifyDataSetChanged();
        // Recolours every tab, so the new one is drawn unselected unless it is the current page.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            // With tabs 0 and 1 and position 1, tab 1 gets the selected colour and tab 0 the
            // normal one.
            tabs.get(i).setTextColor(getResources().getColor(i == position ? R.color.tab_text_selected : R.color.tab_text_normal));
        }
    }

    private void showAccount() {
        UserAccount user = AccountManager.getInstance(this).getCurrentUser();
        if (user == null) {
            accountText.setText(R.string.not_logged_in);
        } else {
            accountText.setText(user.getName());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.main_account) {
            // A signed-in user opens their own page; a signed-out user opens sign-in.
            boolean signedIn = AccountManager.getInstance(this).isLoggedIn();
            startActivity(new Intent(this, signedIn ? MineInfoActivity.class : LoginActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(accountReceiver);
        unregisterReceiver(visitGroupChatReceiver);
        // imReceiver is unregistered from both the local manager and the system because it was
        // registered with both.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(imReceiver);
        unregisterReceiver(imReceiver);
        super.onDestroy();
    }
}
