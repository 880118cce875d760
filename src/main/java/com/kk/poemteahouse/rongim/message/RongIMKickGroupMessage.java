package com.kk.poemteahouse.rongim.message;

import io.rong.imlib.model.MessageContent;

/**
 * Tells the user that the group's creator removed them from the group chat.
 */
public class RongIMKickGroupMessage extends MessageContent {
    private final String groupId;

    public RongIMKickGroupMessage(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
