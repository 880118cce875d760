/*
 * Handles the "more" control of the hot group-chat section: while the fragment is attached to an
 * activity, it sends the broadcast_visit_group_chat_conversation_list broadcast and logs an
 * analytics event; when detached it does nothing.
 */
package com.kk.poemteahouse.view;

import android.content.Intent;
import android.view.View;

import com.kk.poemteahouse.analytics.Analytics;

class MoreGroupChatClickListener
    implements android.view.View.OnClickListener
{

    final com.kk.poemteahouse.view.BbsHomeFragment.GroupChatSection holder;

    MoreGroupChatClickListener(com.kk.poemteahouse.view.BbsHomeFragment.GroupChatSection groupchatsection)
    {
        holder = groupchatsection;
    }

    @Override
    public void onClick(View view)
    {
        if (holder.owner.getActivity() != null)
        {
            holder.owner.getActivity().sendBroadcast(new Intent("broadcast_visit_group_chat_conversation_list"));
            Analytics.logEvent(holder.owner.getActivity(), "bbs_hot_group_chat_more_click");
        }
    }
}
