/*
 * Positive-button handler of the kick dialog. It reads the group id from the activity when the
 * button is clicked, so a group refreshed in the meantime supplies its own id.
 */
package com.kk.poemteahouse.rongim.ui;

import android.view.View;

class KickConfirmListener implements View.OnClickListener {
    final GroupChatMemberActivity activity;
    final String userId;

    KickConfirmListener(GroupChatMemberActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onClick(View view) {
        activity.kickUser(activity.group.getGroupId(), userId);
    }
}
