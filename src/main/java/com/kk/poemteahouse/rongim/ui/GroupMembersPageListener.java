/*
 * Receives one page of members and drives the paging. Each non-empty page is added to
 * loadedMembers and the next page is requested; the first empty page ends the chain.
 */
package com.kk.poemteahouse.rongim.ui;

import com.android.volley.Response;
import com.kk.poemteahouse.net.netbean.FocusUserListRet;

class GroupMembersPageListener implements Response.Listener<FocusUserListRet> {
    final GroupChatMemberActivity activity;
    /**
     * Holds the page number that was requested, not a list position.
     */
    final int position;

    GroupMembersPageListener(GroupChatMemberActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onResponse(FocusUserListRet focusUserListRet) {
        if (focusUserListRet.getStatus() == 200) {
            activity.loadedMembers.addAll(focusUserListRet.getData());
            if (!focusUserListRet.getData().isEmpty()) {
                activity.loadMembers(position + 1);
            } else {
                // Example: pages of 10 and 3 members followed by an empty page sort 13 members,
                // while an empty first page shows the empty view. A status other than 200 stops
                // paging with nothing shown.
                if (activity.loadedMembers.isEmpty()) {
                    activity.showEmptyView();
                } else {
                    activity.new SortMembersTask(activity.loadedMembers).execute();
                }
            }
        }
    }
}
