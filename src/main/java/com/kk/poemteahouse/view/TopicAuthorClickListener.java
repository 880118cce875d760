/*
 * Opens a topic author's profile when the author is clicked: the section's owning fragment and the
 * topic's creator id and nickname go to BbsHomeFragment.openUserProfile, without a portrait.
 */
package com.kk.poemteahouse.view;

import android.view.View;

import com.kk.poemteahouse.net.netbean.Topic;

class TopicAuthorClickListener
    implements android.view.View.OnClickListener
{

    final com.kk.poemteahouse.view.BbsHomeFragment.GroupChatSection holder;
    final Topic topic;

    TopicAuthorClickListener(com.kk.poemteahouse.view.BbsHomeFragment.GroupChatSection groupchatsection, Topic topic)
    {
        holder = groupchatsection;
        this.topic = topic;
    }

    @Override
    public void onClick(View view)
    {
        BbsHomeFragment.openUserProfile(holder.owner, topic.getCreatedUserId(), topic.getCreatedNickname());
    }
}
