/*
 * Turns a topic-list response into topic rows of BbsHomeFragment. An empty response while no rows
 * exist switches to content state 3. A non-empty one sets state 1, moves the topics into a
 * LinkedList, replaces FunnyTopicStore.shared's topics with it, sends a local refresh broadcast
 * and appends one topic row per topic. Both list indicators are then stopped.
 */
package com.kk.poemteahouse.view;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.poemteahouse.net.netbean.Topic;
import com.kk.poemteahouse.net.netbean.TopicListRet;

import java.util.LinkedList;
import java.util.List;

class TopicListLoadListener
    implements com.android.volley.Response.Listener<TopicListRet>
{

    final BbsHomeFragment owner;

    TopicListLoadListener(BbsHomeFragment bbshomefragment)
    {
        owner = bbshomefragment;
    }

    @Override
    public void onResponse(TopicListRet topiclistret)
    {
        // A null response skips this branch and the next and only ends the indicators; an empty
        // response while rows are already shown keeps those rows and the state as they are.
        if (owner.items.isEmpty() && topiclistret != null && (topiclistret.getData() == null || topiclistret.getData().isEmpty()))
        {
            owner.listView.onRefreshComplete();
            owner.listView.onLoadMoreComplete();
            BbsHomeFragment.setContentState(owner, 3);
            return;
        }
        if (topiclistret != null && topiclistret.getData() != null && !topiclistret.getData().isEmpty())
        {
            BbsHomeFragment.setContentState(owner, 1);
            List<Topic> data = topiclistret.getData();
            LinkedList<Topic> linkedlist = new LinkedList<Topic>();
            linkedlist.addAll(data);
            // Clearing the response's own list after the copy leaves linkedlist as the one list
            // shared by the store and the new rows.
            data.clear();
            FunnyTopicStore.shared.clear();
            FunnyTopicStore.shared.setTopics(linkedlist);
            LocalBroadcastManager.getInstance(owner.getActivity()).sendBroadcast(new Intent("com.kk.poemteahouse.action.broadcast_funny_new_data_refresh"));
            if (linkedlist.isEmpty())
            {
                return;
            }
            // With a single topic, only the first-group style is set, because the i == 0 branch
            // wins over i == count - 1.
            int count = linkedlist.size();
            int i = 0;
            while (i < count) 
            {
                Topic topic = linkedlist.get(i);
                BbsHomeFragment.ListItem listitem = owner.new ListItem();
                listitem.kind = owner.topicItemType;
                // first and last topics get their own section styles
                if (i == 0)
                {
                    topic.setGroupType(owner.topicFirstGroupType);
                } else
                if (i == count - 1)
                {
                    topic.setGroupType(owner.topicLastGroupType);
                }
                listitem.topic = topic;
                owner.items.add(listitem);
                i++;
            }
            owner.adapter.notifyDataSetChanged();
        }
        owner.listView.onRefreshComplete();
        owner.listView.onLoadMoreComplete();
    }
}
