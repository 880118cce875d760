/*
 * Keeps the member list's letter overlay in step with scrolling: visible while scrolling, hidden
 * when idle, and showing the section letter of the first visible row.
 */
package com.kk.poemteahouse.rongim.ui;

import android.view.View;
import android.widget.AbsListView;

/** While the list scrolls, the overlay shows the section letter of the first visible member. */
class MemberScrollListener implements AbsListView.OnScrollListener {
    final GroupChatMemberActivity activity;

    MemberScrollListener(GroupChatMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        activity.overlayView.setVisibility(scrollState == SCROLL_STATE_IDLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int section = activity.sectionIndex.getSectionForPosition(firstVisibleItem);
        // Sections are letters' char values, so a first row with pinyin "LI" gives section 76 and
        // the overlay shows L; a position past the end gives -1 and leaves the text as it is.
        if (section >= 0) {
            activity.overlayText.setText(String.valueOf(activity.sectionIndex.getSectionLetter(section)));
        }
    }
}
