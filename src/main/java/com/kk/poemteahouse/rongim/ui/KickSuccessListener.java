/*
 * Handles the kick response. Status 200 shows a success toast and drops the user from the local
 * list. Otherwise it shows the server message, or when there is none, the failure string with the
 * status appended; for example, status 500 gives the string followed by " code:500".
 */
package com.kk.poemteahouse.rongim.ui;

import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poemteahouse.R;
import com.kk.poemteahouse.net.netbean.BasicResp;

class KickSuccessListener implements Response.Listener<BasicResp> {
    final GroupChatMemberActivity activity;
    final String userId;

    KickSuccessListener(GroupChatMemberActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onResponse(BasicResp resp) {
        if (resp != null) {
            if (resp.getStatus() == 200) {
                activity.showToast(R.string.kick_success);
                activity.removeMember(userId);
            } else {
                if (!TextUtils.isEmpty(resp.getMessage())) {
                    activity.showToast(resp.getMessage());
                } else {
                    activity.showToast(activity.getString(R.string.approve_topic_fail_tips) + " code:" + resp.getStatus());
                }
            }
        }
    }
}
