/*
 * Handles a successful hot-group-list response by replacing the fragment's shared groupChats list
 * and redrawing its adapter.
 */
package com.kk.poemteahouse.view;

import com.android.volley.Response;
import com.kk.poemteahouse.net.netbean.GroupChatListRet;

class GroupChatListSuccessListener implements Response.Listener<GroupChatListRet> {
	final HotGroupChatFragment owner;

	GroupChatListSuccessListener(HotGroupChatFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(GroupChatListRet response) {
		// A null response or null data leaves the current rows in place rather than clearing them.
		if (response != null && response.getData() != null) {
			owner.groupChats.clear();
			owner.groupChats.addAll(response.getData());
			owner.adapter.notifyDataSetChanged();
		}
		// The indicators are ended on both paths, so an empty response still stops the spinners.
		owner.listView.onRefreshComplete();
		owner.listView.onLoadMoreComplete();
	}
}
