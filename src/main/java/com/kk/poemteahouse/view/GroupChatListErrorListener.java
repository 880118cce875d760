/*
 * Ends both the pull-to-refresh and load-more indicators when the group-list request fails, so the
 * list never stays stuck in a loading state.
 */
package com.kk.poemteahouse.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class GroupChatListErrorListener implements Response.ErrorListener {
	final HotGroupChatFragment owner;

	GroupChatListErrorListener(HotGroupChatFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The list contents stay as they were; only the loading state is cleared.
		owner.listView.onRefreshComplete();
		owner.listView.onLoadMoreComplete();
	}
}
