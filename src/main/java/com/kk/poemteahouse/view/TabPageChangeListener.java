/*
 * Keeps the tab buttons of BbsCommunityFragment in step with the ViewPager: the selected page's
 * tab is marked selected with white text, and the other tab gets the yellow color. For logged-in
 * users it shows the sound toggle on page 0 and hides it on page 1; for others the visibility is
 * left alone. Each selection logs an analytics event, and positions other than 0 and 1 are
 * ignored.
 */
package com.kk.poemteahouse.view;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.analytics.Analytics;
import com.kk.poemteahouse.account.AccountManager;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {

	final BbsCommunityFragment fragment;

	TabPageChangeListener(BbsCommunityFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Scroll callbacks are unused; tabs update only in onPageSelected.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			fragment.tabGroupChatButton.setSelected(true);
			fragment.tabGroupChatButton.setTextColor(fragment.getResources()
					.getColor(R.color.const_white));
			fragment.tabBbsGroupButton.setSelected(false);
			fragment.tabBbsGroupButton.setTextColor(fragment.getResources()
					.getColor(R.color.yellow_cead53));
			if (AccountManager.getInstance(fragment.getActivity())
					.isLoggedIn()) {
				fragment.groupChatNtfButton.setVisibility(View.VISIBLE);
			}
			Analytics.logEvent(fragment.getActivity(),
					"bbs_group_chat_fragment_show");
		} else if (position == 1) {
			fragment.tabGroupChatButton.setSelected(false);
			fragment.tabGroupChatButton.setTextColor(fragment.getResources()
					.getColor(R.color.yellow_cead53));
			fragment.tabBbsGroupButton.setSelected(true);
			fragment.tabBbsGroupButton.setTextColor(fragment.getResources()
					.getColor(R.color.const_white));
			if (AccountManager.getInstance(fragment.getActivity())
					.isLoggedIn()) {
				fragment.groupChatNtfButton.setVisibility(View.GONE);
			}
			Analytics.logEvent(fragment.getActivity(),
					"bbs_group_fragment_show");
		}
	}
}
