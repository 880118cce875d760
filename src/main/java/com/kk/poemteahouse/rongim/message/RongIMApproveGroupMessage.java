package com.kk.poemteahouse.rongim.message;

import io.rong.imlib.model.MessageContent;

/**
 * The answer to a request to join a group chat; op 1 is approved.
 */
public class RongIMApproveGroupMessage extends MessageContent {
    private final String groupId;
    private final int op;

    public RongIMApproveGroupMessage(String groupId, int op) {
        this.groupId = groupId;
        this.op = op;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getOp() {
        return op;
    }
}
