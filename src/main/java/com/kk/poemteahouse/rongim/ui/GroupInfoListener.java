/*
 * Handles the group-details response. Status 200 replaces the activity's group and refreshes the
 * member list so that creator labels follow the new data. Status -596 shows the
 * bbs_group_not_exists toast and closes the screen, any other status shows the server message when
 * there is one, and a null response does nothing.
 */
package com.kk.poemteahouse.rongim.ui;

import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poemteahouse.R;
import com.kk.poemteahouse.net.netbean.GroupInfoRet;

class GroupInfoListener implements Response.Listener<GroupInfoRet> {
    final GroupChatMemberActivity activity;

    GroupInfoListener(GroupChatMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(GroupInfoRet groupInfoRet) {
        if (groupInfoRet != null) {
            if (groupInfoRet.getStatus() == 200) {
                activity.group = groupInfoRet.getData();
                if (activity.adapter != null) {
                    activity.adapter.notifyDataSetChanged();
                }
            } else if (groupInfoRet.getStatus() == -596) {
                activity.showToast(R.string.bbs_group_not_exists);
                activity.finish();
            } else if (!TextUtils.isEmpty(groupInfoRet.getMessage())) {
                activity.showToast(groupInfoRet.getMessage());
            }
        }
    }
}
