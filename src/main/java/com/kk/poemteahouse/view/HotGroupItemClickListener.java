/*
 * Handles taps on hot group rows. A non-member (role -1 or -2) gets a group detail page built from
 * the row's id, name and image; every other role opens the RongIM group chat directly.
 */
package com.kk.poemteahouse.view;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poemteahouse.net.netbean.Group;
import com.kk.poemteahouse.net.netbean.GroupChat;

import io.rong.imkit.RongIM;

class HotGroupItemClickListener implements AdapterView.OnItemClickListener {
	final HotGroupChatFragment owner;

	HotGroupItemClickListener(HotGroupChatFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A row with no GroupChat behind it gives null and is ignored below.
		GroupChat groupChat = (GroupChat) parent.getItemAtPosition(position);

		if (groupChat != null) {
			// Non-members open the group detail page instead of the chat
			if (groupChat.getRole() == -1 || groupChat.getRole() == -2) {
				// Only the id, name and image are copied; openGroupChat also marks the group to
				// load from the network.
				Group group = new Group();
				group.setGroupId(groupChat.getGroupId());
				group.setName(groupChat.getName());
				group.setImg(groupChat.getImg());
				// The role is passed as the join flag, so the detail page can tell -1 from -2.
				owner.openGroupChat(group, groupChat.getRole());
			} else {
				// Members go straight into the chat, using the group id and display name.
				RongIM.getInstance().startGroupChat(owner.getActivity(), groupChat.getGroupId(), groupChat.getName());
			}
		}
	}
}
