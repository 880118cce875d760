/*
 * Opens the profile of a group's creator on click, passing the group's creator id, nickname and
 * portrait to openUserInfo on the owner of the row holder it was built with.
 */
package com.kk.poemteahouse.view;

import android.view.View;

import com.kk.poemteahouse.net.netbean.Group;

class GroupAuthorClickListener
    implements android.view.View.OnClickListener
{

    final com.kk.poemteahouse.view.GroupListFragment.GroupListHolder holder;
    final Group group;

    GroupAuthorClickListener(com.kk.poemteahouse.view.GroupListFragment.GroupListHolder grouplistholder, Group group)
    {
        holder = grouplistholder;
        this.group = group;
    }

    @Override
    public void onClick(View view)
    {
        holder.owner.openUserInfo(group.getCreatedUserId(), group.getCreatedNickname(), group.getCreatedPortrait());
    }
}
