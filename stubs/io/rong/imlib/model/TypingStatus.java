// Stand-in for the Rong IM SDK's TypingStatus: one user typing in a conversation.
package io.rong.imlib.model;

public class TypingStatus {

    private final String userId;

    public TypingStatus(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
