/*
 * Shows the members of a chat group as a list sectioned by letter, either to browse profiles or to
 * pick one member and return it. onCreate checks the group extra, optionally refreshes the group
 * from the server, then requests member pages in sequence. GroupMembersPageListener gathers the
 * pages in loadedMembers, and SortMembersTask assigns pinyin keys, sorts, builds sectionIndex and
 * appends the result to members, which MemberAdapter displays. A long press by the group's creator
 * offers to kick a member, and a successful kick removes that member and rebuilds the index.
 */
package com.kk.poemteahouse.rongim.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.kk.poemteahouse.R;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.account.UserAccount;
import com.kk.poemteahouse.activity.BaseActivity;
import com.kk.poemteahouse.activity.MineInfoActivity;
import com.kk.poemteahouse.activity.NetUserInfoActivity;
import com.kk.poemteahouse.image.AvatarUrls;
import com.kk.poemteahouse.net.RequestQueueHolder;
import com.kk.poemteahouse.analytics.Analytics;
import com.kk.poemteahouse.util.ChineseConverter;
import com.kk.poemteahouse.util.ErrorHandler;
import com.kk.poemteahouse.util.PinyinHelper;
import com.kk.poemteahouse.util.SectionIndex;
import com.kk.poemteahouse.util.UrlBuilder;
import com.kk.poemteahouse.util.FontApplier;
import com.kk.poemteahouse.util.ConnectivityUtils;
import com.kk.poemteahouse.net.RequestManager;
import com.kk.poemteahouse.net.request.GroupActionRequest;
import com.kk.poemteahouse.net.request.GroupRequest;
import com.kk.poemteahouse.net.request.GroupMembersRequest;
import com.kk.poemteahouse.net.netbean.Group;
import com.kk.poemteahouse.net.netbean.RelatedUser;
import com.kk.poemteahouse.view.CircleImageView;
import com.kk.poemteahouse.view.ConfirmDialog;
import com.kk.poemteahouse.view.LetterListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天群组成员列表界面
 *
 * 传入参数：bbs_param_group 聊天群组
 * bbs_param_from_group_chat_flag 模式 MODE_VIEW:查看群成员 MODE_SELECT: 选择群成员，成员点击后通过 setResult 传出被选中的成员
 */
@SuppressWarnings("unchecked")
public class GroupChatMemberActivity extends BaseActivity implements View.OnClickListener{
    ListView memberList;
    MemberAdapter adapter;
    private TextView emptyView;
    SectionIndex sectionIndex;
    View overlayView;
    TextView overlayText;
    View emptyNoDataView;

    /**
     * The sorted list that the adapter displays. SortMembersTask.onPostExecute fills it and
     * removeMember shrinks it.
     */
    private List<RelatedUser> members = new ArrayList<>();
    /**
     * Raw members, gathered page by page by GroupMembersPageListener. They are sorted in place in
     * the background before being copied into members.
     */
    List<RelatedUser> loadedMembers = new ArrayList<>();
    /**
     * Section letters. '#' matches the prefix that assignPinyin gives to names that are empty or
     * do not start with a letter or hanzi.
     */
    char[] LETTERS = {'#','A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};

    LetterListView letterListView;

    private boolean useTraditional;
    private ChineseConverter chineseConverter;
    AccountManager userManager;
    Group group;

    /**
     * Supplies the one tag shared by every request this screen sends, so onDestroy can cancel them
     * together.
     */
    private RequestManager requestTag = new RequestManager();

    /**
     * Values for mode, which is read from the bbs_param_from_group_chat_flag extra. When the extra
     * is absent the value is 0, which matches neither mode, so taps and long presses then do
     * nothing.
     */
    public static final int MODE_VIEW = 1;
    public static final int MODE_SELECT = 2;

    /**
     * 当前模式：查看群成员，或是选择群成员
     */
    public int mode;

    /**
     * Server paths appended to the base host; each request adds its own parameters with
     * UrlBuilder.appendParam.
     */
    private static final String GET_MEMBERS_PATH = "api/im/getGroupMembers.do";
    private static final String GET_GROUP_PATH = "api/group/get.do";
    private static final String KICK_GROUP_PATH = "api/im/kickGroup.do";
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ac_group_chat_member_list);
        group = getIntent().getParcelableExtra("bbs_param_group");
        // Without a group id nothing can be loaded, so the screen reports a parameter error and
        // closes before any view or request is set up.
        if (group == null || TextUtils.isEmpty(group.getGroupId())) {
            ErrorHandler.showParamError();
            finish();
            return;
        }
        mode = getIntent().getIntExtra("bbs_param_from_group_chat_flag", 0);
        chineseConverter = ChineseConverter.getInstance(getApplicationContext());
        // A failed dictionary load is only reported to analytics, and the screen still opens.
        try {
            chineseConverter.load();
        } catch (IOException e) {
            // Takes the file name and source position of this catch site as the error's location.
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            Analytics.reportError(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString());
        }
        useTraditional = ConnectivityUtils.useTraditionalChinese(getApplicationContext());
        userManager = AccountManager.getInstance(getApplicationContext());
        sectionIndex = new SectionIndex();
        initViews();
        // When the group is flagged, fresh details are fetched alongside the members; these
        // include the creator id used for role labels and kicking.
        if (group.getShouldLoadFromNetwork()==1) {
            loadGroup(group.getGroupId());
        }
        // Paging starts at page 1, and each page's listener requests the next one.
        loadMembers(1);
    }

    private void initViews(){
        findViewById(R.id.image_back).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.title_only_bar_name);
        // The title uses only the first four characters of the members string.
        String name = getString(R.string.bbs_group_chat_members).substring(0, 4);
        tvTitle.setText(useTraditional? chineseConverter.convert(name) : name);
        findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);

        overlayView = findViewById(R.id.groupViewOverlay);
        overlayText = (TextView) findViewById(R.id.groupTextOverlay);
        letterListView = (LetterListView) findViewById(R.id.letterView);
        letterListView.setOnTouchingLetterChangedListener(letterChangedListener);

        memberList = (ListView) findViewById(R.id.member_list);
        adapter = new MemberAdapter();
        memberList.setAdapter(adapter);
        memberList.setOnScrollListener(scrollListener);

        memberList.setOnItemClickListener(new GroupMemberClickListener(this));
        memberList.setOnItemLongClickListener(new GroupMemberLongClickListener(this));

        emptyView = (TextView) findViewById(R.id.emptyView);
        memberList.setEmptyView(emptyView);

        FontApplier.apply(this, tvTitle, overlayText, emptyView);
    }

    /**
     * 加载聊天群组信息
     */
    private void loadGroup(String groupId) {
        // On success GroupInfoListener replaces group and refreshes the adapter, so creator labels
        // update even if members are already shown.
        String pathToGroup = UrlBuilder.appendParam("http://poembbs.example/" + GET_GROUP_PATH, "groupId", groupId);
        GroupRequest request = new GroupRequest(pathToGroup, new GroupInfoListener(this), new GroupInfoErrorListener(this));
        request.setTag(requestTag.tag);
        request.send();
    }

    /**
     * 加载聊天群组成员列表，分页异步加载
     */
    void loadMembers(int pageNo) {
        // Requests pages of 10. The page number is passed to GroupMembersPageListener so that it
        // can ask for pageNo + 1.
        String pathToMembers = UrlBuilder.appendParam("http://poembbs.example/" + GET_MEMBERS_PATH, "groupId", group.getGroupId());
        pathToMembers = UrlBuilder.appendParam(pathToMembers, "pageNo", Integer.toString(pageNo));
        pathToMembers = UrlBuilder.appendParam(pathToMembers, "pageSize", Integer.toString(10));

        GroupMembersRequest request = new GroupMembersRequest(pathToMembers, new GroupMembersPageListener(this, pageNo), new GroupMembersErrorListener(this));
        request.setTag(requestTag.tag);
        request.send();
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        switch (resId) {
            case R.id.image_back:
                finish();
                break;
            default:
                break;
        }
    }

    private AbsListView.OnScrollListener scrollListener = new MemberScrollListener(this);

    private LetterListView.OnTouchingLetterChangedListener letterChangedListener = new LetterTouchListener(this);

    /**
     * Inflates the no-data view once and caches it, with the member-count string formatted for 0,
     * then gives the list a NoMembersAdapter. The adapter field still holds MemberAdapter, but
     * that adapter is no longer attached to the list.
     */
    final void showEmptyView() {
        if (emptyNoDataView == null) {
            emptyNoDataView = getLayoutInflater().inflate(R.layout.item_nodata_view, null);
            TextView noData = (TextView) emptyNoDataView.findViewById(R.id.item_nodata_text);
            FontApplier.apply(this, noData);
            String name = String.format(getString(R.string.bbs_group_chat_members), Integer.toString(0));
            noData.setText(useTraditional? chineseConverter.convert(name) : name);
        }
        memberList.setAdapter(new NoMembersAdapter(this));
    }

    /**
     * Only the positive button gets a listener, which sends the kick request for this user through
     * KickConfirmListener.
     */
    final void confirmKick(final String kickedUserId) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(R.string.kick_user_out_group_chat);
        confirmDialog.setCancelable(true);
        confirmDialog.setPositiveText(R.string.yes);
        confirmDialog.setNegativeText(R.string.no);
        confirmDialog.setPositiveListener(new KickConfirmListener(this, kickedUserId));
        confirmDialog.show();
    }

    final void kickUser(String groupId, String kickedUserId) {
        // On success KickSuccessListener removes the user locally; the member list is not fetched
        // again.
        String pathToKick = UrlBuilder.appendParam(UrlBuilder.appendParam("http://poembbs.example/" + KICK_GROUP_PATH, "groupId", groupId), "uid", kickedUserId);
        GroupActionRequest request = new GroupActionRequest(pathToKick, new KickSuccessListener(this, kickedUserId), new KickErrorListener(this));
        request.setTag(requestTag.tag);
        request.send();
    }

    /**
     * Removes the first member whose id matches and stops at once, so the index shift caused by
     * remove has no effect. It then rebuilds the sections from the remaining list so the headers
     * stay aligned with positions. When no id matches, it still rebuilds and refreshes.
     */
    final void removeMember(String removedId) {
        for (int i = 0, len = members.size(); i < len; i++) {
            RelatedUser user = members.get(i);
            if (user.getUserId().equals(removedId)) {
                members.remove(i);
                break;
            }
        }
        sectionIndex.build(members);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sorts a batch away from the UI thread and appends it to the displayed list on the UI thread.
     * sectionIndex is built from the batch alone, so it fits members only while members was empty
     * before the append.
     */
    class SortMembersTask extends AsyncTask<Void, Void, Void> {

        private List<RelatedUser> members;
        public SortMembersTask(List<RelatedUser> members) {
            this.members = members;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The order matters: sorting compares the pinyin keys assigned just before, and the
            // section index needs the sorted order.
            assignPinyin(members);
            sortMembers(members);
            sectionIndex.build(members);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Here members is the task's own field; the displayed list is reached through
            // GroupChatMemberActivity.this.
            if (members != null) {
                GroupChatMemberActivity.this.members.addAll(members);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds each member's sort key. Names that start with a digit or any other character that is
     * not a letter or hanzi get '#' plus the name, for example '9poet' becomes '#9poet'. Letters
     * and hanzi go through PinyinHelper, and an empty nickname gets '#1'.
     */
    private void assignPinyin(List<RelatedUser> users) {
        for (RelatedUser user : users) {
            if (!TextUtils.isEmpty(user.getNickname())) {
                String name = user.getNickname();
                char firstChar = name.charAt(0);
                if (Character.isDigit(firstChar)) {
                    user.setPinyin("#" + name);
                } else if (isLetterOrHanzi(firstChar)) {
                    user.setPinyin(PinyinHelper.getInstance().toPinyin(name));
                } else {
                    user.setPinyin("#" + name);
                }
            } else {
                user.setPinyin("#1");
            }
        }
    }

    /**
     * True for ASCII A-Z and a-z, for 0x3007, and for the ranges 0x3400-0x4DB5 and 0x4E00-0x9FA5.
     * The nested conditions exclude the gaps between those ranges: for example 0x3500 passes and
     * 0x3100 fails.
     */
    private boolean isLetterOrHanzi(char c) {
        return (c >= 0x61 && c <= 0x7A) || (c >= 0x41 && c <= 0x5A)
                || (c >= 0x3007 && (c <= 0x3007 || c >= 0x3400) && (c <= 0x4DB5 || c >= 0x4E00) && c <= 0x9FA5);
    }

    private void sortMembers(List<RelatedUser> users) {
        // PinyinComparator orders by the pinyin keys and falls back to nicknames when either key
        // is empty.
        Collections.sort(users, new PinyinComparator(this));
    }

    /**
     * Reads members and sectionIndex directly, so callers must call notifyDataSetChanged after
     * changing either of them.
     */
    class MemberAdapter extends BaseAdapter {

        private MemberAdapter() {}

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        @Override
        public int getCount() {
            return members.size();
        }

        public RelatedUser getUser(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids shift after a removal.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows hide the follow button and get their fonts applied once; recycled rows
            // reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.related_user_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.portrait = (CircleImageView) convertView.findViewById(R.id.related_user_item_portrait);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.related_user_item_name);
                viewHolder.focusButton = (ImageButton) convertView.findViewById(R.id.related_user_item_focus_btn);
                viewHolder.roleText = (TextView) convertView.findViewById(R.id.related_user_item_role_text);
                viewHolder.letterText = (TextView) convertView.findViewById(R.id.related_user_item_groupTextOverlay);
                viewHolder.focusButton.setVisibility(View.GONE);
                viewHolder.roleText.setVisibility(View.VISIBLE);
                convertView.setTag(viewHolder);
                FontApplier.apply(getApplicationContext(), viewHolder.nameText, viewHolder.roleText, viewHolder.letterText);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            RelatedUser user = getUser(position);
            viewHolder.nameText.setText(user.getNickname());
            // Prefers the small portrait URL; otherwise it builds one from the portrait field with
            // AvatarUrls.getUrl.
            String portraitUrl = (!TextUtils.isEmpty(user.getSportrait())) ? user.getSportrait() : AvatarUrls.getUrl(user.getPortrait());
            AvatarUrls.getInstance(getApplicationContext()).load(portraitUrl, viewHolder.portrait, R.drawable.ic_launcher);
            // The role label shows only on the creator's row; when no creator id is known, no row
            // shows it.
            if (!TextUtils.isEmpty(group.getCreatedUserId())) {
                if (user.getUserId().equals(group.getCreatedUserId())) {
                    viewHolder.roleText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.roleText.setVisibility(View.GONE);
                }
            } else {
                viewHolder.roleText.setVisibility(View.GONE);
            }

            // A letter header shows only on the row where getPositionForSection maps this row's
            // section back to this same position.
            int section = sectionIndex.getSectionForPosition(position);
            if(position == sectionIndex.getPositionForSection(section)){
                viewHolder.letterText.setText(""+sectionIndex.getSectionLetter(section));
                viewHolder.letterText.setVisibility(View.VISIBLE);
            }else{
                viewHolder.letterText.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * The signed-in user's own id opens MineInfoActivity. Any other id opens NetUserInfoActivity,
     * with the nickname and portrait extras added only when they are non-empty, and an empty id
     * does nothing.
     */
    final void openUserInfo(String userId, String nickname, String portraitUrl) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        AccountManager userManager = AccountManager.getInstance(getApplicationContext());
        UserAccount user = userManager.getCurrentUser();
        if (user!=null && userId.equals(user.getUserId())) {
            Intent intent = new Intent(this, MineInfoActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, NetUserInfoActivity.class);
            intent.putExtra("bbs_param_user_id", userId);
            if (!TextUtils.isEmpty(nickname)) {
                intent.putExtra("bbs_param_user_nickname", nickname);
            }
            if (!TextUtils.isEmpty(portraitUrl)) {
                intent.putExtra("bbs_param_user_portrait", portraitUrl);
            }
            startActivity(intent);
        }
    }

    private class ViewHolder {
        CircleImageView portrait;
        TextView nameText;
        ImageButton focusButton;
        TextView roleText;
        TextView letterText;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestQueue queue = RequestQueueHolder.getQueue();
        if (queue != null) {
            queue.cancelAll(requestTag.tag);
        }
    }
}
