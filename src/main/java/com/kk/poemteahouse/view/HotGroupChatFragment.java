/*
 * Shows a pull-to-refresh list of popular IM groups below a header, and listens for in-app
 * broadcasts about group membership and login state. The group list comes from a server request
 * handled by GroupChatListSuccessListener and GroupChatListErrorListener, which fill the shared
 * groupChats list. Each group's newest message is fetched from RongIM by LatestMessagesCallback
 * into latestMessages, keyed by group id, and the adapter redraws from both collections. Lifecycle
 * order matters: onCreate prepares the converter and map, onCreateView builds the list and
 * registers the receiver, onViewCreated loads the groups, onResume refreshes latest messages, and
 * onDestroyView unregisters the receiver.
 */
package com.kk.poemteahouse.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.activity.ImGroupChatDetailActivity;
import com.kk.poemteahouse.analytics.Analytics;
import com.kk.poemteahouse.image.AvatarUrls;
import com.kk.poemteahouse.net.netbean.Group;
import com.kk.poemteahouse.net.netbean.GroupChat;
import com.kk.poemteahouse.net.request.GroupChatListRequest;
import com.kk.poemteahouse.util.ChineseConverter;
import com.kk.poemteahouse.util.ConnectivityUtils;
import com.kk.poemteahouse.util.DictUtils;
import com.kk.poemteahouse.util.FontApplier;
import com.kk.poemteahouse.util.UrlBuilder;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class HotGroupChatFragment extends BaseFragment {
	/**
	 * Package-visible so the request listeners can end its refresh and load-more states.
	 */
	MultiListView listView;
	HotGroupAdapter adapter;
	private GroupChatReceiver receiver;
	/**
	 * Maps a group id to its newest message. reload() clears groupChats but not this map, so
	 * messages already known still show after a reload.
	 */
	HashMap<String, LatestMessage> latestMessages;

	private final String hotGroupListPath = "api/im/getHotGroupList.do";
	/**
	 * Shared with the success listener, which replaces its whole contents. The adapter and
	 * receiver read it on the UI thread.
	 */
	ArrayList<GroupChat> groupChats = new ArrayList<GroupChat>();

	private ChineseConverter chineseConverter;
	/**
	 * When true, the header and group names pass through chineseConverter before they are
	 * displayed.
	 */
	private boolean useChineseVariant;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before any view exists, because getView and the callbacks read it.
		latestMessages = new HashMap<String, LatestMessage>();
		chineseConverter = ChineseConverter.getInstance(getActivity().getApplicationContext());
		try {
			chineseConverter.load();
		} catch (IOException e) {
			// Element 0 of a new Throwable's stack trace is this onCreate frame, so the report
			// names this spot. The fragment continues even if the converter failed to load.
			StackTraceElement element = new Throwable().getStackTrace()[0];
			Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
		}
		if (ConnectivityUtils.useTraditionalChinese(getActivity())) {
			useChineseVariant = true;
		} else {
			useChineseVariant = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_hot_group_chat, null);

		listView = (MultiListView) v.findViewById(R.id.recommend_group_chat_list);
		// The header row is a separate inflated view whose text is converted the same way as the
		// group names.
		View topic = inflater.inflate(R.layout.item_group_topic, null);
		TextView topicText = (TextView) topic.findViewById(R.id.item_group_topic_text);
		String topicString = getString(R.string.hot_group_chat);
		topicText.setText(useChineseVariant ? chineseConverter.convert(topicString) : topicString);
		FontApplier.apply(getActivity(), topicText);

		// The header is added before setAdapter is called.
		listView.addHeaderView(topic);
		adapter = new HotGroupAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new HotGroupItemClickListener(this));
		listView.setOnRefreshListener(new HotGroupRefreshListener(this));
		listView.setFooterAble(false);

		// Registered here and unregistered in onDestroyView, so the receiver lives only as long as
		// the view does.
		registerGroupChatReceiver();

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Loaded only after the view exists, because the response listeners touch listView and
		// adapter.
		loadHotGroups();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the fragment returns to the foreground, the newest message of every listed
		// group is requested again.
		refreshLatestMessages();
	}

	/**
	 * One group's newest message text and time. A time of 0 means no usable time, and getView then
	 * keeps the group's last-reply time.
	 */
	class LatestMessage {
		String text;
		long time;

		public LatestMessage(String text, long time) {
			this.text = text;
			this.time = time;
		}
	}

	private void registerGroupChatReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_user_join_group_chat");
		filter.addAction("broadcast_user_quit_group_chat");
		filter.addAction("com.kk.poemteahouse.action.broadcast_bbs_login_success");
		filter.addAction("com.kk.poemteahouse.action.broadcast_bbs_logout");

		receiver = new GroupChatReceiver();
		// LocalBroadcastManager delivers only broadcasts sent inside this app process.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
	}

	private void unregisterGroupChatReceiver() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		}
	}

	private class GroupChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			// Membership changes update the matching row in place. Login and logout instead reload
			// the whole list.
			if (action.equals("broadcast_user_join_group_chat")
				|| action.equals("broadcast_user_quit_group_chat")) {
				// An empty or missing group id is ignored.
				String groupId = intent.getStringExtra("bbs_param_group_id");
				if (!TextUtils.isEmpty(groupId)) {
					for (final GroupChat groupChat : groupChats) {
						if (groupChat != null && groupId.equals(groupChat.getGroupId())) {
							// Join sets role 0 and quit sets role -1. getView treats 0 as a member
							// whose messages are fetched, and the item click listener treats -1 as
							// a non-member who sees the detail page.
							if (action.equals("broadcast_user_join_group_chat")) {
								groupChat.setRole(0);
							} else if (action.equals("broadcast_user_quit_group_chat")) {
								groupChat.setRole(-1);
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// Only the first group with a matching id is updated.
							break;
						}
					}
				}
			} else if (action.equals("com.kk.poemteahouse.action.broadcast_bbs_login_success")
				|| action.equals("com.kk.poemteahouse.action.broadcast_bbs_logout")) {
				// The role of every group depends on who is logged in, so the whole list is
				// fetched again.
				reload();
			}
		}
	}

	final void reload() {
		// The old rows are cleared and redrawn right away, so they vanish before the new request
		// returns.
		groupChats.clear();
		// adapter is created in onCreateView, so reload must not run before the view exists.
		adapter.notifyDataSetChanged();
		loadHotGroups();
	}

	private void loadHotGroups() {
		// Requests the hot group list with a size parameter of 5.
		String uri = UrlBuilder.appendParam("http://bbs.example/" + hotGroupListPath, "size", "5");
		new GroupChatListRequest(uri, new GroupChatListSuccessListener(this), new GroupChatListErrorListener(this)).send();
	}

	private void loadLatestMessages(final String groupId) {
		// Asks RongIM for the single newest message of the group conversation; the callback stores
		// it and redraws.
		RongIM.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, groupId, 1,
			new LatestMessagesCallback(this, groupId));
	}

	private void refreshLatestMessages() {
		for (final GroupChat groupChat : groupChats) {
			if (groupChat != null && !TextUtils.isEmpty(groupChat.getGroupId())) {
				loadLatestMessages(groupChat.getGroupId());
			}
		}
	}

	/**
	 * joinFlag receives the group's role (-1 or -2 from the click listener) and is passed to the
	 * detail activity as an extra.
	 */
	final void openGroupChat(Group group, int joinFlag) {
		Intent intent = new Intent(getActivity(), ImGroupChatDetailActivity.class);
		intent.putExtra("bbs_param_join_group_chat_flag", joinFlag);
		Bundle b = new Bundle();
		// The flag is set on the group before it is parcelled, so the detail activity receives it.
		group.setShouldLoadFromNetwork(1);
		b.putParcelable("bbs_param_group", group);
		intent.putExtras(b);
		startActivity(intent);
	}

	class HotGroupAdapter extends BaseAdapter {
		private HotGroupAdapter() {
		}

		@Override
		public Object getItem(int i) {
			return getGroupChat(i);
		}

		@Override
		public long getItemId(int i) {
			// Item ids are simply the row positions.
			return i;
		}

		@Override
		public int getCount() {
			return groupChats.size();
		}

		public GroupChat getGroupChat(int i) {
			return groupChats.get(i);
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			GroupChatViewHolder holder;
			// Views are inflated once and then recycled; the holder caches their child views in
			// the tag.
			if (view == null) {
				holder = new GroupChatViewHolder();

				view = getActivity().getLayoutInflater().inflate(R.layout.item_hot_group_chat, viewgroup, false);
				holder.line1 = view.findViewById(R.id.line_1);
				holder.line2 = view.findViewById(R.id.line_2);
				// The line visibility is set only at inflation, so recycled rows keep this layout.
				holder.line1.setVisibility(View.GONE);
				holder.line2.setVisibility(View.VISIBLE);
				holder.avatar = (CircleImageView) view.findViewById(R.id.recm_group_chat_img);
				holder.nameText = (TextView) view.findViewById(R.id.recm_group_chat_name);
				holder.timeText = (TextView) view.findViewById(R.id.recm_group_chat_time);
				holder.latestMessageText = (TextView) view.findViewById(R.id.recm_group_chat_latest_msg);
				holder.countText = (TextView) view.findViewById(R.id.recm_group_chat_count);
				FontApplier.apply(getActivity(), holder.nameText, holder.timeText, holder.latestMessageText, holder.countText);

				view.setTag(holder);
			} else {
				holder = (GroupChatViewHolder) view.getTag();
			}
			final GroupChat chat = getGroupChat(i);
			String url = AvatarUrls.getUrl(chat.getImg());
			AvatarUrls.getInstance(getActivity()).load(url, holder.avatar, R.drawable.ic_launcher);
			String nameString = chat.getName();
			nameString = useChineseVariant ? chineseConverter.convert(nameString) : nameString;
			holder.nameText.setText(nameString);

			// Example: a last-reply time of 0 gives an empty time. A stored latest message with
			// time > 0 then overwrites it below.
			if (chat.getLastReplyTime() > 0) {
				String timeString = DictUtils.formatTime(chat.getLastReplyTime(), getActivity());
				holder.timeText.setText(timeString);
			} else {
				holder.timeText.setText("");
			}

			// Example: if the callback stored a message for this group, its text replaces the
			// description. Otherwise the description is shown, or an empty string if it is empty.
			LatestMessage latestMessage = latestMessages.get(chat.getGroupId());
			if (latestMessage != null) {
				holder.latestMessageText.setText(latestMessage.text);
				// A stored message with time 0 leaves the last-reply time shown above unchanged.
				if (latestMessage.time > 0) {
					String time = DictUtils.formatTime(latestMessage.time, getActivity());
					holder.timeText.setText(time);
				}
			} else {
				// No latest message is known yet, so the description stands in.
				if (!TextUtils.isEmpty(chat.getDescription())) {
					holder.latestMessageText.setText(chat.getDescription());
				} else {
					holder.latestMessageText.setText("");
				}
				// Members fetch the latest message of the group
				if (chat.getRole() == 0 || chat.getRole() == 1) {
					// Until a message is stored for the group, every bind of this member row sends
					// another request.
					loadLatestMessages(chat.getGroupId());
				}
			}

			// The member count is formatted into the localized count string.
			String countString = String.format(getString(R.string.group_chat_count_1),
				Integer.toString(chat.getMemberCount()));
			holder.countText.setText(countString);

			return view;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration in onCreateView, so broadcasts stop reaching a fragment without
		// a view.
		unregisterGroupChatReceiver();
	}

	private class GroupChatViewHolder {
		View line1;
		View line2;
		CircleImageView avatar;
		TextView nameText;
		TextView timeText;
		TextView latestMessageText;
		TextView countText;
	}
}
