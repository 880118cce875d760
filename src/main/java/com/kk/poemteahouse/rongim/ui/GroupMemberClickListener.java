/*
 * Handles a tap on a member row according to the activity's mode. In select mode, the member's id,
 * nickname and portrait go back to the caller in a RESULT_OK intent and the screen closes; the
 * portrait is the small one when present, otherwise the full one. In view mode, the profile screen
 * opens with the full portrait field. Any other mode ignores the tap.
 */
package com.kk.poemteahouse.rongim.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poemteahouse.net.netbean.RelatedUser;

class GroupMemberClickListener implements AdapterView.OnItemClickListener {
    final GroupChatMemberActivity activity;

    GroupMemberClickListener(GroupChatMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        RelatedUser user = (RelatedUser) adapterView.getItemAtPosition(i);
        if (user != null) {
            if (activity.mode == GroupChatMemberActivity.MODE_SELECT) {
                Intent intent = new Intent();
                intent.putExtra("bbs_param_user_id", user.getUserId());
                intent.putExtra("bbs_param_user_nickname", user.getNickname());
                String portrait = !TextUtils.isEmpty(user.getSportrait())? user.getSportrait() : user.getPortrait();
                intent.putExtra("bbs_param_user_portrait", portrait);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if (activity.mode == GroupChatMemberActivity.MODE_VIEW) {
                activity.openUserInfo(user.getUserId(), user.getNickname(), user.getPortrait());
            }
        }
    }
}
