// Stand-in for the Rong IM SDK's UIConversation: one row of the conversation list.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

/**
 * A row of the conversation list: one conversation, or all conversations of a type folded into
 * one (then target, sender and content are those of the newest of them and the unread count is
 * their sum).
 */
public class UIConversation {

    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderId;
    private final MessageContent messageContent;
    private final long time;
    private final int unreadCount;
    private final boolean folded;

    public UIConversation(Conversation.ConversationType conversationType, String targetId, String senderId,
            MessageContent messageContent, long time, int unreadCount, boolean folded) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderId = senderId;
        this.messageContent = messageContent;
        this.time = time;
        this.unreadCount = unreadCount;
        this.folded = folded;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return targetId;
    }

    /** The sender of the newest message. */
    public String getConversationSenderId() {
        return senderId;
    }

    /** The body of the newest message. */
    public MessageContent getMessageContent() {
        return messageContent;
    }

    public long getUIConversationTime() {
        return time;
    }

    public int getUnReadMessageCount() {
        return unreadCount;
    }

    /** True for a row standing for all conversations of its type. */
    public boolean isFolded() {
        return folded;
    }
}
