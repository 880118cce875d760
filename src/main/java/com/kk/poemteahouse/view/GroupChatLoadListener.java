/*
 * Appends each group chat in a response that has data to the fragment's items as a group-chat row,
 * sets content state 1 and refreshes the adapter. Whether or not data came, it then sends handler
 * message 101 and ends the refresh. Items are only appended here, never cleared.
 */
package com.kk.poemteahouse.view;

import com.kk.poemteahouse.net.netbean.GroupChat;
import com.kk.poemteahouse.net.netbean.GroupChatListRet;

class GroupChatLoadListener
    implements com.android.volley.Response.Listener<GroupChatListRet>
{

    final BbsHomeFragment owner;

    GroupChatLoadListener(BbsHomeFragment bbshomefragment)
    {
        owner = bbshomefragment;
    }

    @Override
    public void onResponse(GroupChatListRet groupchatlistret)
    {
        if (groupchatlistret != null && groupchatlistret.getData() != null)
        {
            BbsHomeFragment.setContentState(owner, 1);
            int count = groupchatlistret.getData().size();
            int i = 0;
            while (i < count) 
            {
                GroupChat groupchat = groupchatlistret.getData().get(i);
                BbsHomeFragment.ListItem listitem = owner.new ListItem();
                listitem.kind = owner.groupChatItemType;
                // The first row gets the first-group style and the last row the last-group style;
                // with one chat only the first style is set, because i == 0 is checked first, and
                // middle rows keep their existing group type.
                if (i == 0)
                {
                    groupchat.setGroupType(owner.chatFirstGroupType);
                } else
                if (i == count - 1)
                {
                    groupchat.setGroupType(owner.chatLastGroupType);
                }
                listitem.groupChat = groupchat;
                owner.items.add(listitem);
                i++;
            }
            owner.adapter.notifyDataSetChanged();
        }
        owner.handler.sendEmptyMessage(101);
        owner.listView.onRefreshComplete();
    }
}
