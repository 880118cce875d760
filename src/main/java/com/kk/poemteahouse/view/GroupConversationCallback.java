/*
 * Receives the RongIM conversation list requested in BbsCommunityFragment.onResume and asks the
 * fragment to load group info for each group conversation whose role is not cached; errors are
 * ignored.
 */
package com.kk.poemteahouse.view;

import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

import com.kk.poemteahouse.data.im.GroupChatState;
import com.kk.poemteahouse.util.NetworkUtils;

class GroupConversationCallback extends RongIMClient.ResultCallback<List<Conversation>> {

	final BbsCommunityFragment fragment;
	
	GroupConversationCallback(BbsCommunityFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onSuccess(List<Conversation> conversations) {
		handleConversations(conversations);
	}

	@Override
	public void onError(RongIMClient.ErrorCode errorCode) {}
	
	public void handleConversations(List<Conversation> conversations) {
		if (conversations != null) {
			for (Conversation conversation : conversations) {
				if (conversation != null && conversation.getConversationType().equals(Conversation.ConversationType.GROUP)) {
					String gid = conversation.getTargetId();
					// Skipped when the id is empty, a role is already in
					// GroupChatState.groupRoles, or the network is unavailable; the next onResume
					// checks again.
					if (!TextUtils.isEmpty(gid) 
							&& GroupChatState.groupRoles.get(gid) == null 
							&& NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
						fragment.loadGroupInfo(gid);
					}
				}
			}
		}
	}
}
