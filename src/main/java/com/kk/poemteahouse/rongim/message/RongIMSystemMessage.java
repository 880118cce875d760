package com.kk.poemteahouse.rongim.message;

import io.rong.imlib.model.MessageContent;

/**
 * A system notice sent by the server in the SYSTEM conversation.
 */
public class RongIMSystemMessage extends MessageContent {
    private final String content;

    public RongIMSystemMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
