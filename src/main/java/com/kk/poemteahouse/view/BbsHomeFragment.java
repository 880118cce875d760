/*
 * Builds the BBS home list from three requests. reload() asks for the banners and the three hot
 * group chats together, and the topics follow only once handler message 101 arrives, then page by
 * page through onLoadMore. Every row lives in items as a ListItem whose kind picks group chat or
 * topic, and one recycled layout and holder serve both kinds. Group chat rows show the latest IM
 * message from lastMessages when there is one, fetched on bind and again on resume. All requests
 * share requestTag, so reload and teardown cancel them together.
 */
package com.kk.poemteahouse.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.kk.poemteahouse.R;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.account.UserAccount;
import com.kk.poemteahouse.activity.BBSTopicDetailActivity;
import com.kk.poemteahouse.activity.BBSViewGroupActivity;
import com.kk.poemteahouse.activity.ImGroupChatDetailActivity;
import com.kk.poemteahouse.activity.MineInfoActivity;
import com.kk.poemteahouse.activity.NetUserInfoActivity;
import com.kk.poemteahouse.image.AvatarUrls;
import com.kk.poemteahouse.net.RequestQueueHolder;
import com.kk.poemteahouse.net.netbean.Group;
import com.kk.poemteahouse.net.netbean.GroupChat;
import com.kk.poemteahouse.net.netbean.Topic;
import com.kk.poemteahouse.net.netbean.TopicBannerRet;
import com.kk.poemteahouse.net.request.ApiRequest;
import com.kk.poemteahouse.util.DictUtils;
import com.kk.poemteahouse.util.UrlBuilder;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The BBS home page: the banners, the hot group chats, then the topics page by page. The first
 * and last rows of a section show its header and closing gap.
 */
public class BbsHomeFragment extends BaseFragment implements MultiListView.OnRefreshListener {
    /**
     * Extra that openFunnyTopic sets to true on the topic detail intent.
     */
    public static final String PARAM_FUNNY_FLAG = "bbs_param_funny_flag";
    private static final String API = "http://bbs.example/api/";
    /**
     * Topics per page; onLoadMore also divides by it to count the pages already shown.
     */
    private static final int PAGE_SIZE = 10;

    List<TopicBannerRet.TopicBannerInfo> banners;
    TextBannerView bannerView;
    final List<ListItem> items = new ArrayList<>();
    MultiListView listView;
    HomeAdapter adapter;
    /**
     * Keyed by group id; an entry means the row shows that message instead of the group's
     * description.
     */
    final HashMap<String, MessageSummary> lastMessages = new HashMap<>();
    /**
     * Row kinds, returned as view types, so they must stay within 0 to getViewTypeCount() - 1.
     */
    final int topicItemType = 0;
    final int groupChatItemType = 1;
    /**
     * Group types mark a row's place in its section and are compared with the getGroupType() of a
     * chat or topic; they are a separate scale from the kinds above, even where the numbers match.
     */
    final int chatFirstGroupType = 1;
    final int chatLastGroupType = 2;
    final int topicFirstGroupType = 3;
    final int topicLastGroupType = 4;
    private View reloadView;
    /**
     * The topic page that the next loadTopics asks for; reload resets it to 1 and onLoadMore
     * recomputes it.
     */
    private int pageNo = 1;

    /** Message 101 follows the group chats' answer: load the topics. */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                loadTopics();
            }
        }
    };

    /**
     * kind says which of topic or groupChat the row uses.
     */
    class ListItem {
        int kind;
        Topic topic;
        GroupChat groupChat;
    }

    class MessageSummary {
        final String text;
        final long time;

        MessageSummary(String text, long time) {
            this.text = text;
            this.time = time;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bbs_home, container, false);
        listView = (MultiListView) v.findViewById(R.id.bbs_home_list);
        reloadView = v.findViewById(R.id.bbs_home_reload);
        reloadView.setOnClickListener(new ReloadClickListener(this));
        bannerView = new TextBannerView(getActivity());
        // List headers take AbsListView.LayoutParams; the height is a fixed dimension resource.
        bannerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.bbs_home_banner_height)));
        bannerView.setOnBannerClickListener(new HotBannerClickListener(this));
        // Not selectable, so the banner row fires no item clicks; it is added before setAdapter,
        // which older platform versions require.
        listView.addHeaderView(bannerView, null, false);
        adapter = new HomeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new TopicItemClickListener(this));
        listView.setOnRefreshListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads only once the view exists, since reload() uses the adapter that onCreateView
        // creates.
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the latest message of every group chat row whose role is 0 or more, picking up
        // messages that arrived while the fragment was paused.
        for (ListItem item : items) {
            if (item.groupChat != null && item.groupChat.getRole() >= 0) {
                loadLastMessage(item.groupChat.getGroupId());
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Removing a queued 101 keeps loadTopics from starting after the views are gone;
        // cancelling the tag drops answers that would touch them.
        handler.removeMessages(101);
        RequestQueueHolder.getQueue().cancelAll(requestTag);
        super.onDestroyView();
    }

    void reload() {
        // Cancelling first and removing a queued 101 stops answers from the previous load landing
        // in the cleared list.
        RequestQueueHolder.getQueue().cancelAll(requestTag);
        handler.removeMessages(101);
        items.clear();
        // The emptied list is shown at once, before any answer arrives.
        adapter.notifyDataSetChanged();
        pageNo = 1;
        send(API + "topic/banners.do", new BannerLoadListener(this), new BannerErrorListener(this));
        // Banners and group chats are requested together, and their answers may arrive in either
        // order; the URL here ends in im/getHotGroupList.do?size=3.
        send(UrlBuilder.appendParam(API + "im/getHotGroupList.do", "size", "3"),
                new GroupChatLoadListener(this), new GroupChatErrorListener(this));
    }

    private void loadTopics() {
        // Example: pageNo 2 gives API + topic/list.do?pageNo=2&pageSize=10, with appendParam
        // choosing '?' and then '&'.
        String url = UrlBuilder.appendParam(API + "topic/list.do", "pageNo", String.valueOf(pageNo));
        send(UrlBuilder.appendParam(url, "pageSize", String.valueOf(PAGE_SIZE)),
                new TopicListLoadListener(this), new TopicListErrorListener(this));
    }

    private <T> void send(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        ApiRequest<T> request = new ApiRequest<>(url, listener, errorListener);
        // The shared tag lets reload, onDestroyView and BaseFragment.onDestroy cancel every
        // request of this fragment at once.
        request.setTag(requestTag);
        request.send();
    }

    private void loadLastMessage(String groupId) {
        // Asks for only the single newest message; the callback is given the group id along with
        // the fragment.
        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, groupId, 1,
                new LastMessageCallback(this, groupId));
    }

    @Override
    public void onRefresh() {
        reload();
    }

    /** The page after the topics shown, so a failed or empty page is asked for again. */
    @Override
    public void onLoadMore() {
        // Counts only topic rows, so group chat rows do not shift the page number.
        int topics = 0;
        for (ListItem item : items) {
            topics += item.kind == topicItemType ? 1 : 0;
        }
        // Pages already shown, rounded up, plus one: 0 topics give page 1, 20 give page 3 and 23
        // give page 4.
        pageNo = (topics + PAGE_SIZE - 1) / PAGE_SIZE + 1;
        loadTopics();
    }

    /** State 1 shows the list, 3 the view that reloads when tapped. */
    static void setContentState(BbsHomeFragment owner, int state) {
        // Any state other than 3 shows the list, so 1 and every other value behave alike.
        owner.listView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
        owner.reloadView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
    }

    static void openUserProfile(BbsHomeFragment owner, String id, String nickname) {
        // With no signed-in user, or with another user's id, the profile opens in
        // NetUserInfoActivity; only the user's own id opens MineInfoActivity.
        UserAccount me = AccountManager.getInstance(owner.getActivity()).getCurrentUser();
        Intent intent = new Intent(owner.getActivity(), me != null && me.getUserId().equals(id)
                ? MineInfoActivity.class : NetUserInfoActivity.class);
        intent.putExtra("bbs_param_user_id", id);
        intent.putExtra("bbs_param_user_nickname", nickname);
        owner.startActivity(intent);
    }

    static void openTopic(BbsHomeFragment owner, Topic topic) {
        owner.startActivity(new Intent(owner.getActivity(), BBSTopicDetailActivity.class).putExtra("bbs_param_topic", topic));
    }

    static void openFunnyTopic(BbsHomeFragment owner, Topic topic) {
        owner.startActivity(new Intent(owner.getActivity(), BBSTopicDetailActivity.class)
                .putExtra("bbs_param_topic", topic).putExtra(PARAM_FUNNY_FLAG, true));
    }

    static void openGroup(BbsHomeFragment owner, Group group) {
        owner.startActivity(new Intent(owner.getActivity(), BBSViewGroupActivity.class).putExtra("bbs_param_group", group));
    }

    static void openGroupWithRole(BbsHomeFragment owner, Group group, int role) {
        // Sets the flag on the caller's own group object before putting it in the intent.
        group.setShouldLoadFromNetwork(1);
        // The role is passed on as the join-group-chat flag.
        owner.startActivity(new Intent(owner.getActivity(), ImGroupChatDetailActivity.class)
                .putExtra("bbs_param_group", group).putExtra("bbs_param_join_group_chat_flag", role));
    }

    class GroupChatSection {
        /**
         * Gives code that holds only the holder a reference to the fragment.
         */
        final BbsHomeFragment owner = BbsHomeFragment.this;
        final View header;
        final TextView headerTitle;
        final View more;
        final View footer;
        final CircleImageView avatar;
        final TextView name;
        final TextView time;
        final TextView line2;
        final TextView line3;

        GroupChatSection(View v) {
            header = v.findViewById(R.id.bbs_home_item_header);
            headerTitle = (TextView) v.findViewById(R.id.bbs_home_item_header_title);
            more = v.findViewById(R.id.bbs_home_item_more);
            footer = v.findViewById(R.id.bbs_home_item_footer);
            avatar = (CircleImageView) v.findViewById(R.id.bbs_home_item_avatar);
            name = (TextView) v.findViewById(R.id.bbs_home_item_name);
            time = (TextView) v.findViewById(R.id.bbs_home_item_time);
            line2 = (TextView) v.findViewById(R.id.bbs_home_item_line2);
            line3 = (TextView) v.findViewById(R.id.bbs_home_item_line3);
        }

        /**
         * The header shows when groupType equals first and the footer when it equals last; other
         * values show neither. Example: a chat with group type 1 shows the header, and one with 2
         * shows the footer.
         */
        void showSection(int groupType, int first, int last, int titleRes) {
            header.setVisibility(groupType == first ? View.VISIBLE : View.GONE);
            // The title is set even when the header is hidden, so a recycled view never keeps the
            // other section's title.
            headerTitle.setText(titleRes);
            footer.setVisibility(groupType == last ? View.VISIBLE : View.GONE);
        }
    }

    class HomeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // Two types, for kinds 0 and 1.
            return 2;
        }

        @Override
        public int getItemViewType(int i) {
            return items.get(i).kind;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // Both kinds share item_bbs_home and GroupChatSection, so a recycled view may come
            // from either kind.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bbs_home, parent, false);
                view.setTag(new GroupChatSection(view));
            }
            GroupChatSection holder = (GroupChatSection) view.getTag();
            ListItem item = items.get(i);
            // Any kind other than the group chat kind is bound as a topic.
            if (item.kind == groupChatItemType) {
                bindGroupChat(holder, item.groupChat);
            } else {
                bindTopic(holder, item.topic);
            }
            return view;
        }

        private void bindGroupChat(GroupChatSection holder, GroupChat chat) {
            holder.showSection(chat.getGroupType(), chatFirstGroupType, chatLastGroupType, R.string.bbs_home_hot_group_chat);
            // The more link shows only on group chat rows; bindTopic hides it.
            holder.more.setVisibility(View.VISIBLE);
            holder.more.setOnClickListener(new MoreGroupChatClickListener(holder));
            AvatarUrls.getInstance(getActivity()).load(AvatarUrls.getUrl(chat.getImg()), holder.avatar, R.drawable.ic_launcher);
            holder.name.setText(chat.getName());
            MessageSummary last = lastMessages.get(chat.getGroupId());
            // The IM message's time wins when it is positive, else the server's last reply time is
            // used; a time of 0 or less leaves the field blank.
            long time = last != null && last.time > 0 ? last.time : chat.getLastReplyTime();
            holder.time.setText(time > 0 ? DictUtils.formatTime(time, getActivity()) : "");
            // The last message's text replaces the description whenever a summary exists, even one
            // with a time of 0.
            holder.line2.setText(last != null ? last.text : chat.getDescription());
            holder.line3.setText(getString(R.string.bbs_home_member_count, chat.getMemberCount()));
            // A member's row with no summary yet asks the IM for the group's latest message.
            if (last == null && chat.getRole() >= 0) {
                loadLastMessage(chat.getGroupId());
            }
        }

        private void bindTopic(GroupChatSection holder, Topic topic) {
            holder.showSection(topic.getGroupType(), topicFirstGroupType, topicLastGroupType, R.string.bbs_home_hot_topic);
            holder.more.setVisibility(View.GONE);
            AvatarUrls.getInstance(getActivity()).load(AvatarUrls.getUrl(topic.getCreatedPortrait()), holder.avatar, R.drawable.ic_launcher);
            holder.avatar.setOnClickListener(new TopicAuthorAvatarClickListener(holder, topic));
            holder.name.setText(topic.getCreatedNickname());
            holder.name.setOnClickListener(new TopicAuthorClickListener(holder, topic));
            // formatTime shows HH:mm for today, else yyyy-MM-dd.
            holder.time.setText(DictUtils.formatTime(topic.getCreatedTime(), getActivity()));
            holder.line2.setText(topic.getTitle());
            holder.line3.setText(topic.getContent());
        }
    }
}
