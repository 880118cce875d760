/*
 * On a long press in view mode, a logged-in user who created the group is offered to kick the
 * pressed member, unless that member is the creator. In any other case nothing is shown.
 */
package com.kk.poemteahouse.rongim.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poemteahouse.net.netbean.RelatedUser;

class GroupMemberLongClickListener implements AdapterView.OnItemLongClickListener {
    final GroupChatMemberActivity activity;

    GroupMemberLongClickListener(GroupChatMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        RelatedUser user = (RelatedUser) adapterView.getItemAtPosition(i);
        if (user != null && activity.userManager.isLoggedIn() && activity.mode == GroupChatMemberActivity.MODE_VIEW) {
            if (!TextUtils.isEmpty(activity.group.getCreatedUserId()) &&
                    activity.group.getCreatedUserId().equals(activity.userManager.getCurrentUser().getUserId()) &&
                    !user.getUserId().equals(activity.group.getCreatedUserId())) {
                activity.confirmKick(user.getUserId());
            }
        }
        // The long press is always reported as consumed, so no click follows it even when no
        // dialog appears.
        return true;
    }
}
