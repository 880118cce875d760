/*
 * Runnable that sets the activity's title view to the title field's value at the time it runs, not
 * when it is created.
 */
package com.kk.poemteahouse.rongim.ui;

class ConversationTitleRunnable implements Runnable {
    final ConversationActivity activity;

    ConversationTitleRunnable(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.titleView.setText(activity.title);
    }
}
