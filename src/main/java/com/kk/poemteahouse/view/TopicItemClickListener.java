/*
 * Routes a tap on a BbsHomeFragment list row by the row's kind. Topic rows open by topic type:
 * type 1 opens the funny-topic view, type 2 opens its group when it has a group id and otherwise
 * the topic, and type 0 or any other type opens the topic detail with setShouldLoadFromNetwork(1).
 * Group-chat rows with role -1 or -2 open the group page with that role passed on; any other role
 * enters the group chat through RongIM.
 */
package com.kk.poemteahouse.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poemteahouse.net.netbean.Group;
import com.kk.poemteahouse.net.netbean.GroupChat;
import com.kk.poemteahouse.net.netbean.Topic;

import io.rong.imkit.RongIM;

class TopicItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final BbsHomeFragment owner;

    TopicItemClickListener(BbsHomeFragment bbshomefragment)
    {
        owner = bbshomefragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        BbsHomeFragment.ListItem item = (BbsHomeFragment.ListItem)adapterview.getItemAtPosition(i);
        // A null item is ignored.
        if (item == null)
        {
            return;
        }
        if (item.kind == owner.topicItemType)
        {
            if (item.topic != null)
            {
                Topic topic = item.topic;
                if (topic.getType() == 0)
                {
                    topic.setShouldLoadFromNetwork(1);
                    BbsHomeFragment.openTopic(owner, topic);
                    return;
                }
                if (topic.getType() == 1)
                {
                    BbsHomeFragment.openFunnyTopic(owner, topic);
                    return;
                }
                if (topic.getType() == 2)
                {
                    if (!TextUtils.isEmpty(topic.getGroupId()))
                    {
                        // The group stub carries only the topic's group id and the topic creator's
                        // id and nickname, with the load-from-network flag set.
                        Group group = new Group();
                        group.setGroupId(topic.getGroupId());
                        group.setCreatedNickname(topic.getCreatedNickname());
                        group.setCreatedUserId(topic.getCreatedUserId());
                        group.setShouldLoadFromNetwork(1);
                        BbsHomeFragment.openGroup(owner, group);
                        return;
                    } else
                    {
                        topic.setShouldLoadFromNetwork(1);
                        BbsHomeFragment.openTopic(owner, topic);
                        return;
                    }
                } else
                {
                    topic.setShouldLoadFromNetwork(1);
                    BbsHomeFragment.openTopic(owner, topic);
                    return;
                }
            }
        } else
        {
            // Rows of any other kind, and rows whose topic or groupChat is null, fall through
            // without any action.
            if (item.kind == owner.groupChatItemType && item.groupChat != null)
            {
                GroupChat groupChat = item.groupChat;
                if (groupChat.getRole() == -1 || groupChat.getRole() == -2)
                {
                    Group group = new Group();
                    group.setGroupId(groupChat.getGroupId());
                    group.setName(groupChat.getName());
                    group.setImg(groupChat.getImg());
                    BbsHomeFragment.openGroupWithRole(owner, group, groupChat.getRole());
                    return;
                } else
                {
                    RongIM.getInstance().startGroupChat(owner.getActivity(), groupChat.getGroupId(), groupChat.getName());
                    return;
                }
            }
        }
    }
}
