/*
 * Caches a group's role in GroupChatState.groupRoles when the group info response has status 200
 * and carries data; any other response leaves the map unchanged.
 */
package com.kk.poemteahouse.view;

import com.android.volley.Response.Listener;
import com.kk.poemteahouse.data.im.GroupChatState;
import com.kk.poemteahouse.net.netbean.GroupChat;
import com.kk.poemteahouse.net.netbean.GroupChatInfoRet;

class GroupInfoSuccessListener implements Listener<GroupChatInfoRet> {

	final BbsCommunityFragment fragment;
	final String groupId;

	GroupInfoSuccessListener(BbsCommunityFragment fragment, String groupId) {
		this.fragment = fragment;
		this.groupId = groupId;
	}

	@Override
	public void onResponse(GroupChatInfoRet jsonResponse) {
		if (jsonResponse != null) {
			if (jsonResponse.getStatus() == 200) {
				GroupChat groupChat = jsonResponse.getData();
				if (groupChat != null) {
					// Keyed by the id from the request rather than the response, so the entry
					// matches what GroupConversationCallback looks up.
					GroupChatState.groupRoles.put(groupId, groupChat.getRole());
				}
			}
		}
	}
}
