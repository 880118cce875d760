// Stand-in for the Rong IM SDK's GroupNotificationMessage: a notice about a group's changes.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class GroupNotificationMessage extends MessageContent {

    private final String message;

    private GroupNotificationMessage(String message) {
        this.message = message;
    }

    public static GroupNotificationMessage obtain(String message) {
        return new GroupNotificationMessage(message);
    }

    public String getMessage() {
        return message;
    }
}
