/*
 * Runnable that replaces the activity's title text with the typing string resource; a
 * ConversationTitleRunnable run later puts the stored title back.
 */
package com.kk.poemteahouse.rongim.ui;

import com.kk.poemteahouse.R;

class ConversationTypingRunnable implements Runnable {
    final ConversationActivity activity;

    ConversationTypingRunnable(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.titleView.setText(R.string.user_input_typing);
    }
}
