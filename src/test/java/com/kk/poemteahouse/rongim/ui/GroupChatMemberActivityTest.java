package com.kk.poemteahouse.rongim.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.TestSupport;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.net.netbean.Group;
import com.kk.poemteahouse.net.netbean.RelatedUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

import static com.kk.poemteahouse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupChatMemberActivityTest {

    private static final String[] NAMES = {"王维", "李白", "杜甫", "白居易", "孟浩然", "7号", "Alice", "张籍",
            "贾岛", "岑参", "高适", "柳宗元"};
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        for (int i = 0; i < NAMES.length; i++) {
            server.addUser("u" + i, NAMES[i]);
        }
        server.addGroup("g1", "唐诗", "u0");
        for (int i = 1; i < NAMES.length; i++) {
            server.addMember("g1", "u" + i);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private GroupChatMemberActivity open(String groupId, int mode, int fromNetwork) {
        Group group = new Group();
        group.setGroupId(groupId);
        group.setCreatedUserId("u0");
        group.setShouldLoadFromNetwork(fromNetwork);
        Intent intent = new Intent(app, GroupChatMemberActivity.class).putExtra("bbs_param_group", group)
                .putExtra("bbs_param_from_group_chat_flag", mode);
        return Robolectric.buildActivity(GroupChatMemberActivity.class, intent).setup().get();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((RelatedUser) list.getAdapter().getItem(i)).getNickname());
        }
        return names;
    }

    @Test
    public void loadsEveryPageSortsByPinyinAndTheCreatorKicks() {
        AccountManager.getInstance(app).login("u0", "王维");
        GroupChatMemberActivity activity = open("g1", GroupChatMemberActivity.MODE_VIEW, 0);
        ListView list = (ListView) activity.findViewById(R.id.member_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == NAMES.length));
        assertEquals("群聊成员", ((TextView) activity.findViewById(R.id.title_only_bar_name)).getText().toString());
        assertEquals(List.of("7号", "Alice", "白居易", "岑参", "杜甫", "高适", "贾岛", "李白", "柳宗元", "孟浩然",
                "王维", "张籍"), names(list));
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("B", ((TextView) row.findViewById(R.id.related_user_item_groupTextOverlay)).getText().toString());
        assertEquals(View.GONE, list.getAdapter().getView(8, null, list)
                .findViewById(R.id.related_user_item_groupTextOverlay).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(10, null, list)
                .findViewById(R.id.related_user_item_role_text).getVisibility());

        new LetterTouchListener(activity).onTouchingLetterChanged("L");
        assertEquals(7, activity.memberList.getSelectedItemPosition());
        assertEquals(View.VISIBLE, activity.overlayView.getVisibility());
        assertEquals("L", activity.overlayText.getText().toString());

        list.performItemClick(null, 4, 4);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.kk.poemteahouse.activity.NetUserInfoActivity", profile.getComponent().getClassName());
        assertEquals("杜甫", profile.getStringExtra("bbs_param_user_nickname"));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 10, 10);
        assertNull("the creator cannot be kicked", ShadowDialog.getLatestDialog());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        assertTrue(waitFor(() -> !server.isMember("g1", "u2") && list.getAdapter().getCount() == NAMES.length - 1));
        assertFalse(names(list).contains("杜甫"));
    }

    @Test
    public void selectModeReturnsTheMemberUnknownGroupsFinishAndEmptyGroupsSaySo() {
        GroupChatMemberActivity select = open("g1", GroupChatMemberActivity.MODE_SELECT, 0);
        ListView list = (ListView) select.findViewById(R.id.member_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == NAMES.length));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4);
        assertNull("signed out: no kick", ShadowDialog.getLatestDialog());
        list.performItemClick(null, 4, 4);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("u2", shadowOf(select).getResultIntent().getStringExtra("bbs_param_user_id"));

        GroupChatMemberActivity unknown = open("nope", GroupChatMemberActivity.MODE_VIEW, 1);
        assertTrue(waitFor(unknown::isFinishing));

        server.addGroup("g2", "宋词", null);
        GroupChatMemberActivity empty = open("g2", GroupChatMemberActivity.MODE_VIEW, 0);
        ListView emptyList = (ListView) empty.findViewById(R.id.member_list);
        assertTrue(waitFor(() -> emptyList.getAdapter() instanceof NoMembersAdapter));
        assertEquals("群聊成员（0人）", ((TextView) emptyList.getAdapter().getView(0, null, emptyList)
                .findViewById(R.id.item_nodata_text)).getText().toString());
    }
}
