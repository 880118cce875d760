/*
 * Converts the result of a RongIM latest-message request into a LatestMessage stored under this
 * callback's group id. A message's text is used when the content type has one, and a fixed
 * bracketed label otherwise. onError does nothing, so a failed request leaves any earlier entry
 * and the list untouched.
 */
package com.kk.poemteahouse.view;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.StickerMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;

/**
 * Stores one group's newest message as a short text and time, then redraws the fragment's list.
 */
class LatestMessagesCallback extends RongIMClient.ResultCallback<List<Message>> {
	final HotGroupChatFragment owner;
	final String groupId;

	LatestMessagesCallback(HotGroupChatFragment owner, final String groupId) {
		this.owner = owner;
		this.groupId = groupId;
	}

	@Override
	public void onSuccess(List<Message> messages) {
		// RongIM delivers the list requested by loadLatestMessages, which asks for one message.
		handleMessages(messages);
	}

	public void handleMessages(List<Message> messages) {
		// A null or empty list stores nothing and skips the redraw.
		if (messages != null && !messages.isEmpty()) {
			for (final Message msg : messages) {
				// Only the first message whose target id is this group is used; the break below
				// stops after it.
				if (msg.getTargetId().equals(groupId)) {
					Message.MessageDirection direction = msg.getMessageDirection();
					// Stays 0 when the direction is neither SEND nor RECEIVE, and getView then
					// keeps the group's last-reply time.
					long time = 0;
					// Sent messages take their received time and received messages take their sent
					// time.
					if (direction.equals(Message.MessageDirection.SEND)) {
						time = msg.getReceivedTime();
					} else if (direction.equals(Message.MessageDirection.RECEIVE)) {
						time = msg.getSentTime();
					}

					HotGroupChatFragment.LatestMessage latestMessage = null;
					// Text and both notification types supply their own text. Image, voice,
					// location and sticker content each get a fixed bracketed label, and any other
					// type gets a generic one.
					MessageContent content = msg.getContent();
					if (content instanceof TextMessage) {
						TextMessage textMsg = (TextMessage) content;
						latestMessage = owner.new LatestMessage(textMsg.getContent(), time);
					} else if (content instanceof InformationNotificationMessage) {
						InformationNotificationMessage infoMsg = (InformationNotificationMessage) content;
						latestMessage = owner.new LatestMessage(infoMsg.getMessage(), time);
					} else if (content instanceof GroupNotificationMessage) {
						GroupNotificationMessage infoMsg = (GroupNotificationMessage) content;
						latestMessage = owner.new LatestMessage(infoMsg.getMessage(), time);
					} else if (content instanceof ImageMessage) {
						latestMessage = owner.new LatestMessage("[图片]", time);
					} else if (content instanceof VoiceMessage) {
						latestMessage = owner.new LatestMessage("[语音]", time);
					} else if (content instanceof LocationMessage) {
						latestMessage = owner.new LatestMessage("[位置]", time);
					} else if (content instanceof StickerMessage) {
						latestMessage = owner.new LatestMessage("[表情]", time);
					} else {
						latestMessage = owner.new LatestMessage("[消息]", time);
					}
					// put replaces any older entry for the group, so the map holds at most one
					// message per group.
					owner.latestMessages.put(groupId, latestMessage);
					// Further messages in the list are ignored.
					break;
				}
			}
			// Redraws whenever the list was non-empty, even if no message matched the group.
			if (owner.adapter != null) {
				owner.adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Failures are dropped silently.
	 */
	@Override
	public void onError(RongIMClient.ErrorCode errorCode) {
	}
}
