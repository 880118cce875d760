/*
 * Drives the main screen under Robolectric against a local API server that is started before each
 * test and stopped after it. The first test launches the main activity and checks that the
 * application object and IM context are in place. It then follows the account label through the
 * login screen and back to the profile screen. The second test seeds one group on the server and
 * checks that the "more" control on a home list row moves the pager to its second page. A click
 * only records the intent it would start, so each test reads that intent and builds the next
 * activity from it.
 */
package com.kk.poemteahouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poemteahouse.PoemApplication;
import com.kk.poemteahouse.R;
import com.kk.poemteahouse.TestSupport;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.util.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongContext;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launchesThroughTheApplicationAndSignsIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof PoemApplication);
        assertEquals(RuntimeEnvironment.getApplication(), AppContextHolder.appContext);
        assertNotNull(RongContext.getInstance());
        TextView account = (TextView) main.findViewById(R.id.main_account);
        // Signed out, the account label shows the login prompt.
        assertEquals("登录", account.getText().toString());

        account.performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // The flag is put on the recorded intent before the login screen is built from it.
        login.putExtra(LoginActivity.PARAM_CLOSE_FLAG, true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // Clicking with both fields empty leaves the login screen open.
        activity.findViewById(R.id.login_button).performClick();
        assertTrue(!activity.isFinishing());
        ((EditText) activity.findViewById(R.id.login_user_id)).setText("u1");
        ((EditText) activity.findViewById(R.id.login_nickname)).setText("李白");
        activity.findViewById(R.id.login_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("u1", AccountManager.getInstance(main).getCurrentUser().getUserId());
        // The label changes only after the sign-in completes, so the test polls for the nickname
        // instead of reading it at once.
        assertTrue(TestSupport.waitFor(() -> "李白".equals(account.getText().toString())));
        // Once signed in, the same label opens the profile screen rather than the login screen.
        account.performClick();
        assertEquals(MineInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreOnTheHomeGroupChatsShowsTheCommunityPage() {
        server.addGroup("g1", "一群", "u1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An extra page is added before the list is read, and the click below is expected to move
        // the pager to index 1.
        main.addPage(new Fragment(), R.string.app_name);
        ListView list = (ListView) main.findViewById(R.id.bbs_home_list);
        // The adapter count includes header and footer views, so a data row exists only when the
        // count exceeds their sum; with one header, no footer and the seeded group, that is 2
        // against 1.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        // The first data row sits at the position equal to the header count, and its view is built
        // straight from the adapter with no recycled view.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.bbs_home_item_more).performClick();
        assertTrue(TestSupport.waitFor(() -> main.pager.getCurrentItem() == 1));
    }
}
