/*
 * Runnable that shows a user's name in the activity's title view. The UserInfo is fixed when the
 * runnable is built, and its name is read only when the runnable runs.
 */
package com.kk.poemteahouse.rongim.ui;

import io.rong.imlib.model.UserInfo;

class ConversationUserNameRunnable implements Runnable {
    final ConversationActivity activity;
    final UserInfo userInfo;

    ConversationUserNameRunnable(ConversationActivity activity, UserInfo userInfo) {
        this.activity = activity;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        activity.titleView.setText(userInfo.getName());
    }
}
