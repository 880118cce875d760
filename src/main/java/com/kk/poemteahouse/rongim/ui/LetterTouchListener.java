package com.kk.poemteahouse.rongim.ui;

import android.view.View;

import com.kk.poemteahouse.view.LetterListView;

/** A touched letter scrolls the list to its section and shows the letter in the overlay for a second. */
class LetterTouchListener implements LetterListView.OnTouchingLetterChangedListener, Runnable {
    final GroupChatMemberActivity activity;

    LetterTouchListener(GroupChatMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        int position = activity.sectionIndex.getPositionForSection(letter.charAt(0));
        if (position >= 0) {
            activity.memberList.setSelection(position);
        }
        activity.overlayText.setText(letter);
        activity.overlayView.setVisibility(View.VISIBLE);
        activity.overlayView.removeCallbacks(this);
        activity.overlayView.postDelayed(this, 1000);
    }

    @Override
    public void run() {
        activity.overlayView.setVisibility(View.GONE);
    }
}
