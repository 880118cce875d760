/*
 * Pull-to-refresh reloads the whole hot group list; load-more has no action because the list is
 * always fetched whole.
 */
package com.kk.poemteahouse.view;

class HotGroupRefreshListener implements MultiListView.OnRefreshListener {
	final HotGroupChatFragment owner;

	HotGroupRefreshListener(HotGroupChatFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onRefresh() {
		// Clears the rows and requests them again.
		owner.reload();
	}

	@Override
	public void onLoadMore() {

	}
}
