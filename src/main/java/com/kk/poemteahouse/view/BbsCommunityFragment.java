/*
 * Hosts a two-page community screen: a ViewPager whose page 0 is HotGroupChatFragment or a RongIM
 * conversation list, chosen by GroupChatState.hasImActivity, and whose page 1 is
 * GroupListFragment, with tab buttons and a sound toggle above it. The adapter is attached only
 * once the fragment is visible to the user. onResume asks RongIM for conversations, and
 * GroupConversationCallback calls back into loadGroupInfo for groups without a cached role. The
 * sound toggle disables itself and fetches the member's groups through syncAllGroupNtf. The helper
 * listeners or GroupChatNtfReceiver re-enable it, and that receiver also rebuilds the pages when
 * an IM message arrives.
 */
package com.kk.poemteahouse.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.analytics.Analytics;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.data.im.GroupChatState;
import com.kk.poemteahouse.net.request.GroupInfoRequest;
import com.kk.poemteahouse.net.request.GroupMembershipRequest;
import com.kk.poemteahouse.util.FontApplier;
import com.kk.poemteahouse.util.SoundPrefs;
import com.kk.poemteahouse.util.UrlBuilder;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

public class BbsCommunityFragment extends BaseFragment implements
		OnClickListener {

	private ViewPager viewPager;
	private OnPageChangeListener pageChangeListener;
	private CommunityPagerAdapter pagerAdapter;
	private GroupChatNtfReceiver ntfReceiver;
	/**
	 * Package-private so GroupNtfListSuccessListener, GroupNtfListErrorListener and
	 * TabPageChangeListener can enable, restyle, show or hide it.
	 */
	ImageButton groupChatNtfButton;
	Button tabGroupChatButton, tabBbsGroupButton;

	private static final String MEMBER_GROUPS_PATH = "api/im/getMemberGroups.do";

	private static final String GROUP_INFO_PATH = "api/im/getGroupInfo.do";

	public BbsCommunityFragment() {
		pagerAdapter = null;
		pageChangeListener = new TabPageChangeListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the saved sound setting into the shared GroupChatState flag before onCreateView
		// picks the toggle icon from it.
		GroupChatState.soundEnabled = SoundPrefs
				.isSoundEnabled(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_bbs_community_layout, null);
		tabGroupChatButton = (Button) v.findViewById(R.id.tab_group_chat);
		tabBbsGroupButton = (Button) v.findViewById(R.id.tab_bbs_group);
		tabGroupChatButton.setOnClickListener(this);
		tabBbsGroupButton.setOnClickListener(this);
		tabGroupChatButton.setSelected(true);

		groupChatNtfButton = (ImageButton) v
				.findViewById(R.id.all_group_chat_ntf_togglebutton);
		groupChatNtfButton.setOnClickListener(this);
		// The toggle is shown only to logged-in users; TabPageChangeListener changes its
		// visibility only when logged in, so for a guest it stays hidden.
		if (AccountManager.getInstance(getActivity()).isLoggedIn()) {
			groupChatNtfButton.setVisibility(View.VISIBLE);
		} else {
			groupChatNtfButton.setVisibility(View.GONE);
		}
		if (GroupChatState.soundEnabled) {
			groupChatNtfButton.setImageResource(R.drawable.group_chat_sound_off);
		} else {
			groupChatNtfButton
					.setImageResource(R.drawable.group_chat_sound_nofity);
		}
		viewPager = (ViewPager) v.findViewById(R.id.viewpager_id);
		// Built here but not attached; onViewCreated or setUserVisibleHint attaches it once the
		// fragment is visible, so child pages are not created for a hidden host.
		pagerAdapter = new CommunityPagerAdapter(getChildFragmentManager());
		viewPager.setOnPageChangeListener(pageChangeListener);
		FontApplier.apply(getActivity(), tabGroupChatButton, tabBbsGroupButton);
		// Registered on every view creation and paired with unregisterNtfReceiver in
		// onDestroyView.
		registerNtfReceiver();
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Covers a fragment that is already visible when its view is made; setUserVisibleHint
		// covers visibility that arrives later.
		if (this.getUserVisibleHint() && viewPager.getAdapter() == null) {
			viewPager.setAdapter(pagerAdapter);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// setUserVisibleHint can be called before onCreateView while viewPager is still null, and
		// the adapter check keeps it from being attached twice.
		if (isVisibleToUser && viewPager != null
				&& viewPager.getAdapter() == null) {
			viewPager.setAdapter(pagerAdapter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume rechecks the IM conversations, so GroupConversationCallback can fetch roles
		// for groups not yet cached.
		RongIM.getInstance().getConversationList(new GroupConversationCallback(this));
		Analytics.logEvent(getActivity(), "bbs_mizhiyin_main_show");
	}

	private class CommunityPagerAdapter extends FragmentPagerAdapter {

		private FragmentManager fragmentManager;

		public CommunityPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentManager = fm;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter reuses a fragment it already holds under the page tag and skips
			// getItem. A restored HotGroupChatFragment would therefore survive after
			// hasImActivity turns true, so it is replaced here under the same tag.
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);
			// Swap a restored hot group chat page for the conversation list
			if (GroupChatState.hasImActivity
					&& (fragment instanceof HotGroupChatFragment)) {
				FragmentTransaction trans = fragmentManager.beginTransaction();
				trans.remove(fragment);
				String tag = fragment.getTag();
				fragment = createConversationListFragment();
				trans.add(container.getId(), fragment, tag);
				trans.commitAllowingStateLoss();
			}
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				if (!GroupChatState.hasImActivity) {
					return new HotGroupChatFragment();
				} else {
					return createConversationListFragment();
				}
			} else {
				return new GroupListFragment();
			}
		}

		@Override
		public int getCount() {
			return 2;
		}

		/**
		 * POSITION_NONE makes notifyDataSetChanged drop and re-instantiate every page, sending
		 * each one back through instantiateItem, where page 0 can be swapped.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	private class GroupChatNtfReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A new IM message makes the pager rebuild its pages, so page 0 can switch to the
			// conversation list once hasImActivity is set.
			if (action.equals("broadcast_im_message_received")) {
				pagerAdapter.notifyDataSetChanged();
			} else if (action.equals("broadcast_group_chat_ntf_finish")) {
				// Re-enables the toggle that onClick disabled, flips the shared sound flag and its
				// saved preference together, then sets the icon from the new value.
				groupChatNtfButton.setEnabled(true);
				if(GroupChatState.soundEnabled){
					GroupChatState.soundEnabled = false;
					SoundPrefs.setSoundEnabled(context, false);
				}else{
					GroupChatState.soundEnabled = true;
					SoundPrefs.setSoundEnabled(context, true);
				}
				if (GroupChatState.soundEnabled) {
					groupChatNtfButton
							.setImageResource(R.drawable.group_chat_sound_off);
				} else {
					groupChatNtfButton
							.setImageResource(R.drawable.group_chat_sound_nofity);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(tabGroupChatButton)) {
			viewPager.setCurrentItem(0, true);
		} else if (v.equals(tabBbsGroupButton)) {
			viewPager.setCurrentItem(1, true);
		} else if (v.equals(groupChatNtfButton)) {
			// Disabled so taps are ignored while a sync runs; the requested state is the opposite
			// of the current flag.
			groupChatNtfButton.setEnabled(false);
			if (GroupChatState.soundEnabled) {
				syncAllGroupNtf(false);
			} else {
				syncAllGroupNtf(true);
			}
		}
	}

	private void registerNtfReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_im_message_received");
		filter.addAction("broadcast_group_chat_ntf_finish");
		ntfReceiver = new GroupChatNtfReceiver();
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
				.registerReceiver(ntfReceiver, filter);
	}

	private void unregisterNtfReceiver() {
		// getActivity() is null once the fragment is detached, and then unregistering is skipped.
		if (ntfReceiver != null && getActivity() != null) {
			LocalBroadcastManager.getInstance(
					getActivity().getApplicationContext()).unregisterReceiver(
					ntfReceiver);
		}
	}

	private Fragment createConversationListFragment() {
		ConversationListFragment listFragment = new ConversationListFragment();
		String groupTypeName = Conversation.ConversationType.GROUP.getName();
		// Private, group and discussion conversations are listed one by one; system conversations
		// are folded into one row.
		Uri uri = Uri
				.parse("rong://" + getActivity().getApplicationInfo().packageName)
				.buildUpon()
				.appendPath("conversationlist")
				.appendQueryParameter(
						Conversation.ConversationType.PRIVATE.getName(), "false")
				.appendQueryParameter(groupTypeName, "false")
				.appendQueryParameter(
						Conversation.ConversationType.DISCUSSION.getName(),
						"false")
				.appendQueryParameter(
						Conversation.ConversationType.SYSTEM.getName(), "true")
				.build();
		listFragment.setUri(uri);
		return listFragment;
	}

	void loadGroupInfo(final String groupId) {
		// The groupId parameter is the same id the success listener later stores the role under.
		String url = "http://forum.example/" + GROUP_INFO_PATH;
		url = UrlBuilder.appendParam(url, "groupId", groupId);
		GroupInfoRequest request = new GroupInfoRequest(url,
				new GroupInfoSuccessListener(this, groupId), 
				new GroupInfoErrorListener(this));
		request.setTag(requestTag);
		request.send();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterNtfReceiver();
	}

	/**
	 * ntfFlag is the requested sound state; GroupNtfListSuccessListener passes it to each group's
	 * service start, or applies it directly when the member has no groups.
	 */
	private void syncAllGroupNtf(boolean ntfFlag) {
		String url = "http://forum.example/" + MEMBER_GROUPS_PATH;
		GroupMembershipRequest request = new GroupMembershipRequest(url,
				new GroupNtfListSuccessListener(this, ntfFlag), 
				new GroupNtfListErrorListener(this));
		request.setTag(requestTag);
		request.send();
	}
}
